package unnamed;

/**
 * The video encoder's settings as stored in the prefs: active encoder, its mime and colour format
 * for the capture method, size, fps, quality and keyframe interval.
 */
public class EncoderConfig
{
    private String name;
    private String mime;
    private int colorFormat = -1;
    private int width;
    private int height;
    private int fps;
    private int quality;
    private int keyframeInterval;

    public EncoderConfig() throws Exception
    {
        PrefStore prefs = CoreApplication.getPrefs();
        int[] size = CameraTools.parseResolution(prefs.getStringValue(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION, VideoSettings.defaultSize));
        if (size == null)
        {
            size = CameraTools.parseResolution(VideoSettings.defaultSize);
        }
        width = size[0];
        height = size[1];
        fps = prefs.getIntValue(VideoPrefKey.VIDEO_ACTIVE_FPS, 24);
        quality = prefs.getIntValue(VideoPrefKey.VIDEO_QUALITY, 1);
        keyframeInterval = prefs.getIntValue(VideoPrefKey.VIDEO_KEYFRAME_INTERVAL, VideoSettings.defaultKeyframeInterval);
        name = prefs.getString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME);
        EncoderList list = new EncoderList().load();
        mime = list.getMime(name);
        if (mime == null)
        {
            mime = VideoSettings.mimeTypes[0];
        }
        // the colour format the encoder takes from the active capture method
        int method = prefs.getIntValue(VideoPrefKey.VIDEO_CAPTURE_METHOD, VideoSettings.defaultCaptureMethod);
        if (list.hasFormat(name, method))
        {
            colorFormat = list.getFormats(name).getInt(method + "");
        }
    }

    public String getName()
    {
        return name;
    }

    public String getMime()
    {
        return mime;
    }

    public int getColorFormat()
    {
        return colorFormat;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getFps()
    {
        return fps;
    }

    // 0 low, 1 medium, 2 high
    public int getQuality()
    {
        return quality;
    }

    // seconds between key frames
    public int getKeyframeInterval()
    {
        return keyframeInterval;
    }
}
