/*
 * Publish target parsed from a stored address and stream name, plus audio and frame-rate settings
 * read from preferences at construction. The context is not set by construction: setContext must
 * be called before OverloadMonitor reads resources through getContext.
 */
package unnamed;

import android.content.Context;

public class StreamConfig {
    public StreamConfig(String host, int port, String path, String streamName) {
        this.host = host;
        this.port = port;
        this.path = path;
        this.streamName = streamName;
        audioEnabled = CoreApplication.getPrefs().getBoolean(AudioPrefKey.AUDIO_ENABLED);
        videoFps = CoreApplication.getPrefs().getInt(VideoPrefKey.VIDEO_ACTIVE_FPS);
    }

    public static StreamConfig fromSettings() {
        // Missing preferences give empty strings, so parse returns null.
        String address = CoreApplication.getPrefs().getStringValue(NetConfigKey.NET_URL, "");
        String streamName = CoreApplication.getPrefs().getStringValue(NetConfigKey.NET_STREAM_NAME, "");

        return parse(address, streamName);
    }

    public static StreamConfig parse(String address, String streamName) {
        StreamConfig result = null;

        // Both arguments must be non-null; if either one is empty, the result is null.
        if (address.length() > 0 && streamName.length() > 0) {
            String host, path = "";
            int port = 1935;

            // The scheme prefix is matched regardless of case.
            if (address.toLowerCase().startsWith("rtmp://")) {
                address = address.substring(7);
            }

            int slashIndex = address.indexOf("/");

            if (slashIndex != -1) {
                host = address.substring(0, slashIndex).trim();
                path = address.substring(slashIndex + 1).trim();
            } else {
                host = address;
            }

            int colonIndex = host.indexOf(":");

            if (colonIndex != -1) {
                try {
                    String strPort = host.substring(colonIndex + 1).trim();
                    // An unparsable port keeps 1935, but the host is still cut at the colon.
                    port = Integer.parseInt(strPort);
                } catch (Exception ignore) {}

                host = host.substring(0, colonIndex).trim();
            }

            result = new StreamConfig(host, port, path, streamName);
        }

        return result;
    }

    public int getPort() {
        return port;
    }

    public Context getContext() {
        return context;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    private String host;
    private int port;
    private String path;
    private String streamName;
    private Context context;
    private boolean audioEnabled;
    private int videoFps;
}
