// Stands in for the RTMP client library: receiver of _result answers to calls.
package unnamed;

public interface ResultCallback {
    void onResultReceived(ServiceCall result);
}
