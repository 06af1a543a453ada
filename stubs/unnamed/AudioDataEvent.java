// Stands in for the RTMP client library: audio data message (type 8).
package unnamed;

public class AudioDataEvent extends RtmpEvent {
    public AudioDataEvent(AutoBuffer body) {
        super((byte) 8, body);
    }
}
