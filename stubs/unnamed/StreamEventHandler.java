// Stands in for the RTMP client library: receiver of onStatus events of a published stream.
package unnamed;

public interface StreamEventHandler {
    void onStreamEvent(NotifyEvent event);
}
