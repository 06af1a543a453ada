// Stands in for the RTMP client library: client defaults (connection class, flash version).
package unnamed;

public final class ClientSetup {
    static Class<? extends RtmpConnection> connectionClass = RtmpConnection.class;
    static String flashVersion;

    public static synchronized void initialize() {
        if (flashVersion == null) {
            flashVersion = "FMLE/3.0 (compatible; FMSc/1.0)";
        }
    }
}
