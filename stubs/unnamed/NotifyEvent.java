// Stands in for the RTMP client library: AMF0 data message (type 18) sent on a stream, or a
// received onStatus call.
package unnamed;

public class NotifyEvent extends RtmpEvent {
    private ServiceCall call;

    public NotifyEvent(AutoBuffer body) {
        super((byte) 18, body);
    }

    NotifyEvent(ServiceCall call) {
        super((byte) 20, null);
        this.call = call;
    }

    /** The received call; null for a data message built from a body. */
    public ServiceCall getCall() {
        return call;
    }

    @Override
    public String toString() {
        return "NotifyEvent " + call;
    }
}
