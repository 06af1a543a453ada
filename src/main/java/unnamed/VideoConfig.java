package unnamed;

/**
 * What one capture run needs: the encoder settings, the camera chosen for them, the capture
 * method and the overlay stamps.
 */
public class VideoConfig
{
    private EncoderConfig encoderConfig;
    private CameraOptions cameraOptions;
    private int captureMethod;
    private boolean timeStamp;
    private boolean batteryStamp;
    private boolean ipStamp;
    private String stampText;

    public VideoConfig() throws Exception
    {
        PrefStore prefs = CoreApplication.getPrefs();
        encoderConfig = new EncoderConfig();
        captureMethod = prefs.getIntValue(VideoPrefKey.VIDEO_CAPTURE_METHOD, VideoSettings.defaultCaptureMethod);
        timeStamp = prefs.getBoolean(VideoPrefKey.VIDEO_TIME_STAMP);
        batteryStamp = prefs.getBoolean(VideoPrefKey.VIDEO_BATTERY_STAMP);
        ipStamp = prefs.getBoolean(VideoPrefKey.VIDEO_IP_STAMP);
        stampText = prefs.getString(VideoPrefKey.VIDEO_STAMP);
        updateCamera();
    }

    // picks the preview size and fps range of the active camera again (after a camera switch)
    public void updateCamera() throws Exception
    {
        cameraOptions = new CameraOptions(encoderConfig.getWidth(), encoderConfig.getHeight(), captureMethod, true);
    }

    public EncoderConfig getEncoderConfig()
    {
        return encoderConfig;
    }

    public CameraOptions getCameraOptions()
    {
        return cameraOptions;
    }

    public int getCaptureMethod()
    {
        return captureMethod;
    }

    public boolean isTimeStamp()
    {
        return timeStamp;
    }

    public boolean isBatteryStamp()
    {
        return batteryStamp;
    }

    public boolean isIpStamp()
    {
        return ipStamp;
    }

    public String getStampText()
    {
        return stampText;
    }
}
