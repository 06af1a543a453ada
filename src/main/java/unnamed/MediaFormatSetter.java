/*
 * Turns encoder formats into decoder configuration for RtmpTagWriter and tracks when both streams
 * are configured. Video bytes come from a per-codec cache, else from AvccExtractor, else from the
 * SPS and PPS in the format. If all of these fail, the format is kept and codecConfig builds the
 * bytes later from the codec config buffer. Audio config is derived from sample rate and channel
 * count. isReady, checked by the pipeline before each frame, turns true once video is configured
 * and audio is configured or disabled.
 */
package unnamed;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class MediaFormatSetter {
    public MediaFormatSetter(ThreadLogger logger, RtmpTagWriter rtmpTagWriter, boolean audioEnabled){
        this.logger = logger;
        this.tagWriter = rtmpTagWriter;
        this.audioEnabled = audioEnabled;
    }

    /**
     * Layout: header bytes, 2-byte length and ppsSps[1], a byte 1, 2-byte length and ppsSps[0].
     * Example: 6 header bytes, 10 and 4 byte parts give 25 bytes. Null if either part is missing.
     */
    private byte[] buildVideoDecoderBytes(byte[][] ppsSps){
        try {
            byte[] buff = null;

            if(ppsSps!=null && ppsSps[0]!=null && ppsSps[1]!=null){
                // The hex string is parsed two characters per byte, so its 12 characters give 6
                // bytes.
                byte[] startBuff = new byte[avCHeaderBytes.length() / 2];

                for (int i = 0; i < avCHeaderBytes.length(); i += 2) {
                    startBuff[i / 2] = (byte) ((Character.digit(avCHeaderBytes.charAt(i), 16) << 4)
                            + Character.digit(avCHeaderBytes.charAt(i + 1), 16));
                }
                // profile, compatibility and level are those of the SPS (its bytes 1 to 3)
                System.arraycopy(ppsSps[1], 1, startBuff, 1, 3);

                int destPos = startBuff.length;

                // Each part's length is written big-endian in two bytes, so each part must stay
                // under 65536 bytes.
                int length = 2 + ppsSps[1].length + 1 + 2 + ppsSps[0].length;
                buff = new byte[startBuff.length + length];

                System.arraycopy(startBuff, 0, buff, 0, startBuff.length);

                buff[destPos++] = (byte) (ppsSps[1].length >> 8);
                buff[destPos++] = (byte) (ppsSps[1].length & 0xFF);

                System.arraycopy(ppsSps[1], 0, buff, destPos, ppsSps[1].length);
                destPos += ppsSps[1].length;
                buff[destPos++] = 1;
                buff[destPos++] = (byte) (ppsSps[0].length >> 8);
                buff[destPos++] = (byte) (ppsSps[0].length & 0xFF);

                System.arraycopy(ppsSps[0], 0, buff, destPos, ppsSps[0].length);
            }

            return buff;
        }catch (Exception ex) {
            // A failure, such as an SPS shorter than 4 bytes for the copy above, is logged and
            // gives null.
            logger.logThrowable("MediaFormatSetter","buildVideoDecoderBytes", ex);
            return null;
        }
    }

    public void setMediaFormat(MediaFormat mediaFormat, String codecName, int frameRate, boolean isVideo) {
        try {
            if (isVideo) {
                // Cached bytes are keyed by codec name, so after a successful extraction the dummy
                // mux is not repeated for that codec.
                byte[] videoDecoderBytes = H264Params.getBinData(codecName);

                if(videoDecoderBytes==null) {
                    videoDecoderBytes = AvccExtractor.extractAvcc(mediaFormat);

                    // Only extracted bytes are cached. A failed extraction is tried again on the
                    // next format change, and bytes built from SPS and PPS are not cached.
                    if(videoDecoderBytes!=null)
                        H264Params.putData(codecName, videoDecoderBytes);
                }

                if(videoDecoderBytes==null)
                    videoDecoderBytes = buildVideoDecoderBytes(H264Utils.extractSpsPpsFromFormat(mediaFormat));

                if(videoDecoderBytes!=null){
                    configureVideo(mediaFormat, videoDecoderBytes, frameRate);
                }else {
                    // Without bytes, video waits for codecConfig, which uses the format and frame
                    // rate stored here.
                    pendingVideoConfig = true;
                    pendingFormat = mediaFormat;
                    this.frameRate = frameRate;
                }
            } else {
                // A missing key throws and is logged below, leaving audio unconfigured, which
                // keeps isReady false while audio is enabled.
                int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                byte[] audioDecoderBytes = new byte[2];
                int pos = 0;

                int cfg = AudioEncoderTools.buildAacConfig(sampleRate, channelCount);
                // The config is stored big-endian, high byte first.
                audioDecoderBytes[pos++] = (byte)((cfg>>8)&0xff);
                audioDecoderBytes[pos] = (byte)(cfg&0xff);

                int aacProfile = 1;

                // Only the first config byte picks the profile: 0xa gives 0, 0x11 or 0x13 give 2,
                // and any other value keeps 1.
                switch (audioDecoderBytes[0]) {
                    case 0xa: {
                        aacProfile = 0;
                        break;
                    }
                    case 0x11:
                    case 0x13: {
                        aacProfile = 2;
                        break;
                    }
                }

                tagWriter.setAudioParams(channelCount, aacProfile, sampleRate, audioDecoderBytes);
                audioConfigured = true;
            }
        } catch (Exception ex) {
            logger.reportError("MediaFormatSetter", "setMediaFormat", ex);
        }
    }

    /**
     * decoderBytes must hold at least 4 bytes. Bytes 1 and 3 are passed on as profile and level,
     * which matches both the built layout and an avcC payload.
     */
    public void configureVideo(MediaFormat format, byte[] decoderBytes, int frameRate){
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);

        tagWriter.setVideoParams(width, height, decoderBytes[1], decoderBytes[3],
                frameRate, decoderBytes);

        videoConfigured = true;
    }

    /**
     * Acts only while a video format is pending; every other call, including all audio ones, is
     * ignored.
     */
    public void codecConfig(ByteBuffer byteBuffer, int length, boolean isVideo){

        if(isVideo && pendingVideoConfig){
            try {
                byte[] videoDecoderBytes = buildVideoDecoderBytes(H264Utils.extractSpsPpsFromBuffer(byteBuffer, length));

                // The pending flag is cleared before the result is checked, so each pending format
                // gets one attempt; on failure video stays unconfigured until the next format
                // change.
                pendingVideoConfig = false;

                if(videoDecoderBytes==null)
                    throw new Exception("SPS and PPS not found");

                configureVideo(pendingFormat, videoDecoderBytes, frameRate);
            }catch (Exception ex2){
                logger.reportError("MediaFormatSetter", "codecConfig", ex2);
            }
        }
    }

    /**
     * Example: with audio disabled, a configured video alone makes this true.
     */
    public boolean isReady(){
        return videoConfigured && (!audioEnabled || audioConfigured);
    }

    private int frameRate;
    private ThreadLogger logger;
    private boolean videoConfigured = false;
    private boolean audioConfigured = false;
    private boolean pendingVideoConfig = false;
    private MediaFormat pendingFormat;
    private RtmpTagWriter tagWriter;
    private boolean audioEnabled;

    private final static String avCHeaderBytes = "0164000dffe1";
}
