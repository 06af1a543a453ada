// Stands in for the RTMP client library: an FLV tag (type, timestamp, body).
package unnamed;

public interface MediaTag {
    byte getDataType();

    int getTimestamp();

    AutoBuffer getBody();

    void setBody(AutoBuffer body);

    /** Header (11 bytes) plus body: the PreviousTagSize of the tag that follows. */
    int getTagSize();
}
