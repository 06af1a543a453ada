// Stands in for the RTMP client library: video data message (type 9).
package unnamed;

public class VideoDataEvent extends RtmpEvent {
    public VideoDataEvent(AutoBuffer body) {
        super((byte) 9, body);
    }
}
