// Stands in for the RTMP client library: protocol settings (chunk size, timeouts, socket buffer).
package unnamed;

public final class ProtocolSetup {
    /** Chunk size announced with Set Chunk Size after the handshake; 128 is the RTMP default. */
    static int chunkSize = 128;
    static int connectTimeout = 10000;
    /** Kept small, so data a slow server does not take waits in the queue the statistics count. */
    static int sendBufferSize = 65536;

    public static synchronized void initialize() {
        chunkSize = 4096;
    }
}
