// Stands in for the RTMP client library: the body of an RTMP message, its type id and timestamp.
package unnamed;

public abstract class RtmpEvent {
    private final byte type;
    private final AutoBuffer body;
    private int timestamp;

    protected RtmpEvent(byte type, AutoBuffer body) {
        this.type = type;
        this.body = body;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimestamp() {
        return timestamp;
    }

    /** RTMP message type id. */
    public byte getType() {
        return type;
    }

    /** The body bytes from the buffer's position to its limit. */
    byte[] getData() {
        return body == null ? new byte[0] : body.toByteArray();
    }
}
