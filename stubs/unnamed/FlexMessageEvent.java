// Stands in for the RTMP client library: AMF3 command message (type 17).
package unnamed;

public class FlexMessageEvent extends RtmpEvent {
    public FlexMessageEvent(AutoBuffer body) {
        super((byte) 17, body);
    }
}
