// Stands in for the RTMP client library: the owner of connections, told when one closes.
package unnamed;

public interface ConnectionManager {
    RtmpConnection createConnection(Class<?> connClass);

    /** Called once per connection, when its socket is closed or could not be opened. */
    RtmpConnection onConnectionClosed(int id);
}
