// Stands in for the RTMP client library: a message that can be sent on a stream.
package unnamed;

public interface StreamMessage {
}
