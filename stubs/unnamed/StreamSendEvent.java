// Stands in for the RTMP client library: AMF3 data message (type 15).
package unnamed;

public class StreamSendEvent extends RtmpEvent {
    public StreamSendEvent(AutoBuffer body) {
        super((byte) 15, body);
    }
}
