/*
 * Creates an EncoderCallback for a MIME type and audio flag; includes readiness check and release.
 */
package unnamed;

public interface EncoderFactory
{
    boolean isReady();

    EncoderCallback createEncoder(String mimeType, boolean isAudio);

    void release();
}
