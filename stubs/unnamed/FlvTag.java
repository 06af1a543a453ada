// Stands in for the RTMP client library: an FLV tag (type, timestamp, body).
package unnamed;

/** previousTagSize only matters in an FLV file; RTMP carries the tag without it. */
public class FlvTag implements MediaTag {
    private final byte dataType;
    private final int timestamp;
    private final int bodySize;
    private AutoBuffer body;

    public FlvTag(byte dataType, int timestamp, int bodySize, AutoBuffer body, int previousTagSize) {
        this.dataType = dataType;
        this.timestamp = timestamp;
        this.bodySize = bodySize;
        this.body = body;
    }

    public byte getDataType() {
        return dataType;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public AutoBuffer getBody() {
        return body;
    }

    public void setBody(AutoBuffer body) {
        this.body = body;
    }

    public int getTagSize() {
        return 11 + bodySize;
    }
}
