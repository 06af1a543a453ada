package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One capture run for CaptureService: probes the phone on first start, builds the video config,
 * encoder and capture (and the audio encoder), gives the activity its preview, applies setting
 * changes and starts encoding into the streamer.
 */
public class CaptureManager
{
    // UPDATE_CAPTURE modes (bits): camera settings, video effects, audio effects, all of them
    public static final int MODE_VIDEO = 1;
    public static final int MODE_SCREEN = 2;
    public static final int MODE_AUDIO = 4;
    public static final int MODE_ALL = MODE_VIDEO | MODE_SCREEN | MODE_AUDIO;

    private static final String TAG = "CaptureManager";

    private ThreadLogger logger;
    private VideoConfig config;
    private VideoEncoder2 encoder;
    private VideoEncoder capture;
    private AudioEncoder audioEncoder;
    /**
     * Set by markStopped once the capture has reported ready without encoding; from then on the
     * preview can be handed to an activity and encoding can start.
     */
    private volatile boolean stopped = false;
    private volatile boolean videoRunning = false;

    public CaptureManager(ThreadLogger logger)
    {
        this.logger = logger;
    }

    /**
     * Without an activity the capture starts with no preview surface. False means nothing to
     * preview: a probe or the set-up failed and was reported.
     */
    public boolean start(boolean activityReady)
    {
        try
        {
            PrefStore prefs = CoreApplication.getPrefs();
            // a new app version or system build probes the phone again
            String updateSign = CoreApplication.getAppVersion() + " " + Build.FINGERPRINT;
            if (!CameraTools.initConfig(logger, updateSign, prefs)
                    || !VideoEncoderTools.initConfig(logger, updateSign, prefs)
                    || !VideoTools.initConfig(logger, updateSign, prefs)
                    || !AudioEncoderTools.initConfig(logger, updateSign, prefs))
            {
                return false;
            }
            config = new VideoConfig();
            Counters.setTag(config.getEncoderConfig().getWidth() + "x" + config.getEncoderConfig().getHeight());
            encoder = new VideoEncoder2(config, logger);
            capture = VideoTools.createCapture(config.getCaptureMethod(), logger);
            if (capture == null)
            {
                throw new Exception("Capture method " + config.getCaptureMethod());
            }
            if (!capture.init(config, encoder, activityReady))
            {
                capture = null;
                return false;
            }
            if (!activityReady)
            {
                capture.startCapture();
            }
            if (prefs.getBoolean(AudioPrefKey.AUDIO_ENABLED))
            {
                audioEncoder = new AudioEncoder(logger);
            }
            return true;
        }
        catch (Exception e)
        {
            logger.reportError(TAG, "start", e);
        }
        return false;
    }

    // called by the activity (INIT_SURFACE) on the UI thread: puts the preview into parent
    public VideoPreview createPreview(Activity activity, ViewGroup parent)
    {
        if (capture == null)
        {
            return null;
        }
        return capture.createPreview(activity, parent, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public boolean hasVideoCapture()
    {
        return capture != null;
    }

    public boolean isStopped()
    {
        return stopped;
    }

    public void markStopped()
    {
        stopped = true;
    }

    public boolean isVideoRunning()
    {
        return videoRunning;
    }

    /**
     * data[0] is a MODE_ bit set: camera settings are applied to the open camera, except with
     * MODE_ALL (the effects reset), where the camera is reopened so cleared settings go back to
     * its defaults. No data (switch button, camera reset): the capture reopens on the active
     * camera, and an idle capture hands the activity a new preview (UPDATE_CAMERA_READY).
     */
    public void onStateChanged(boolean activityReady, Object[] data)
    {
        if (capture == null)
        {
            return;
        }
        try
        {
            int mode = (data == null || data.length == 0) ? 0 : (Integer) data[0];
            if (mode == 0 || mode == MODE_ALL)
            {
                config.updateCamera();
                capture.updateCapture();
                if (mode == 0 && activityReady && !videoRunning)
                {
                    logger.logEvent(TAG, CaptureService.CaptureCommand.UPDATE_CAMERA_READY);
                }
            }
            else if ((mode & MODE_VIDEO) != 0)
            {
                config.getCameraOptions().loadSettings();
                capture.updateCameraParams();
            }
            if ((mode & MODE_SCREEN) != 0)
            {
                capture.updateVideo();
            }
            if ((mode & MODE_AUDIO) != 0 && audioEncoder != null)
            {
                audioEncoder.update();
            }
        }
        catch (Exception e)
        {
            logger.reportError(TAG, "onStateChanged", e);
        }
    }

    // starts encoding: video into the streamer's video callback, audio into its audio callback
    public void feedFrame(EncoderFactory streamer)
    {
        try
        {
            videoRunning = true;
            capture.startEncoding(streamer.createEncoder(config.getEncoderConfig().getMime(), false));
            if (audioEncoder != null)
            {
                audioEncoder.start(streamer.createEncoder(AudioEncoder.MIME, true));
            }
        }
        catch (Exception e)
        {
            logger.reportError(TAG, "feedFrame", e);
        }
    }

    /**
     * Stops the audio, then the capture, which waits for its thread to release the camera and the
     * encoder.
     */
    public void release()
    {
        try
        {
            if (audioEncoder != null)
            {
                audioEncoder.release();
                audioEncoder = null;
            }
            if (capture != null)
            {
                capture.stopCapture();
                capture = null;
            }
            else if (encoder != null)
            {
                encoder.release();
            }
            encoder = null;
        }
        catch (Exception e)
        {
            logger.logThrowable(TAG, "release", e);
        }
        videoRunning = false;
        stopped = false;
    }
}
