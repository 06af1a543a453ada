// Stands in for the RTMP client library: a message of any type id with an uninterpreted body.
package unnamed;

public class RawEvent extends RtmpEvent {
    public RawEvent(byte type, AutoBuffer body) {
        super(type, body);
    }
}
