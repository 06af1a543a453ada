package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import org.json.JSONObject;

import java.nio.ByteBuffer;

/**
 * The MediaCodec video encoder. configure() sets it up from the EncoderConfig and starts it; the
 * capture feeds it (input buffers for the data-buffer method, the input surface for the GL
 * method) and, once a listener is set, a thread hands every output to the EncoderCallback.
 */
public class VideoEncoder2 implements Runnable
{
    // bits per pixel and frame for low, medium and high quality
    private static final float[] qualityFactors = {0.05f, 0.1f, 0.2f};

    private EncoderConfig config;
    private ThreadLogger logger;
    private MediaCodec codec;
    private Surface inputSurface;
    private volatile boolean codecReady = false;
    private volatile EncoderCallback listener;
    private Thread outputThread;

    public VideoEncoder2(VideoConfig config, ThreadLogger logger)
    {
        this.config = config.getEncoderConfig();
        this.logger = logger;
    }

    /**
     * Bitrate in bit/s: width * height * fps * the quality factor; codecs other than AVC get a
     * quarter more.
     */
    public static int estimateBitrate(int quality, int width, int height, int fps, String mime)
    {
        float factor = qualityFactors[Math.max(0, Math.min(quality, qualityFactors.length - 1))];
        if (!MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime))
        {
            factor *= 1.25f;
        }
        return (int) (width * height * (long) fps * factor);
    }

    public static int getDefaultBitrate(EncoderConfig config)
    {
        return estimateBitrate(config.getQuality(), config.getWidth(), config.getHeight(), config.getFps(), config.getMime());
    }

    // key of the bitrate override in VIDEO_BITRATE_HASH, e.g. "1_640x480_24"
    public static String getBitrateKey(EncoderConfig config)
    {
        return config.getQuality() + "_" + config.getWidth() + "x" + config.getHeight() + "_" + config.getFps();
    }

    // the override (kbit/s, as BitrateDialog stores it) if one is set, else the default
    public static int getBitrate(EncoderConfig config) throws Exception
    {
        JSONObject overrides = CoreApplication.getPrefs().getJson(VideoPrefKey.VIDEO_BITRATE_HASH);
        String key = getBitrateKey(config);
        if (overrides.has(key))
        {
            return overrides.getInt(key) * 1024;
        }
        return getDefaultBitrate(config);
    }

    public synchronized boolean configure()
    {
        try
        {
            codec = MediaCodec.createByCodecName(config.getName());
            // a new configuration has a new SPS/PPS
            H264Params.putData(codec.getName(), null);
            MediaFormat format = MediaFormat.createVideoFormat(config.getMime(), config.getWidth(), config.getHeight());
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, config.getColorFormat());
            format.setInteger(MediaFormat.KEY_BIT_RATE, getBitrate(config));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, config.getFps());
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.getKeyframeInterval());
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            if (config.getColorFormat() == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
            {
                inputSurface = codec.createInputSurface();
            }
            codec.start();
            codecReady = true;
        }
        catch (Exception e)
        {
            logger.reportError("VideoEncoder", "configure", e);
            release();
        }
        return codecReady;
    }

    public boolean isCodecReady()
    {
        return codecReady;
    }

    public MediaCodec getCodec()
    {
        return codec;
    }

    // the encoder's input for the GL method (COLOR_FormatSurface); null for buffer input
    public Surface getInputSurface()
    {
        return inputSurface;
    }

    public boolean hasListener()
    {
        return listener != null;
    }

    /**
     * Tells the listener the codec name and frame rate (through onError, as EncoderPipeline reads
     * them) and starts handing it the output.
     */
    public synchronized void setListener(EncoderCallback callback)
    {
        listener = callback;
        callback.onError(codec.getName(), config.getFps());
        outputThread = new Thread(this);
        outputThread.setName("VideoEncoderOutput");
        outputThread.start();
    }

    @Override
    public void run()
    {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try
        {
            while (codecReady && !Thread.currentThread().isInterrupted())
            {
                int index = codec.dequeueOutputBuffer(info, 10000L);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                {
                    listener.onFormatChanged(codec.getOutputFormat());
                }
                else if (index >= 0)
                {
                    ByteBuffer buffer = codec.getOutputBuffer(index);
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                    {
                        listener.onData(buffer, info.size);
                    }
                    else if (info.size > 0)
                    {
                        Counters.addCount(1, 1);
                        Counters.addCount(3, info.size);
                        listener.onOutputBuffer(buffer, info);
                    }
                    codec.releaseOutputBuffer(index, false);
                }
            }
        }
        catch (Exception e)
        {
            if (codecReady)
            {
                logger.reportError("VideoEncoder", "output", e);
            }
        }
    }

    public synchronized void release()
    {
        codecReady = false;
        try
        {
            if (outputThread != null)
            {
                outputThread.interrupt();
                if (outputThread != Thread.currentThread())
                {
                    outputThread.join(1000);
                }
                outputThread = null;
            }
            if (codec != null)
            {
                try
                {
                    codec.stop();
                }
                catch (Exception e)
                {
                    logger.logThrowable("VideoEncoder", "stop", e);
                }
                codec.release();
                codec = null;
            }
            if (inputSurface != null)
            {
                inputSurface.release();
                inputSurface = null;
            }
        }
        catch (Exception e)
        {
            logger.logThrowable("VideoEncoder", "release", e);
        }
        listener = null;
    }
}
