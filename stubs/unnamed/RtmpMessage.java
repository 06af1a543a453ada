// Stands in for the RTMP client library: an RTMP message (one event and the stream it goes on).
package unnamed;

public class RtmpMessage implements StreamMessage {
    private RtmpEvent body;
    /** Message stream id, set when the message is sent or read. */
    int streamId;

    public void setBody(RtmpEvent body) {
        this.body = body;
    }

    public RtmpEvent getBody() {
        return body;
    }
}
