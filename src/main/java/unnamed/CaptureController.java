package unnamed;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// capture method 1: camera preview buffers -> CameraDataConverter -> encoder input buffers
public class CaptureController implements VideoEncoder
{
    /**
     * The render thread of ServiceRenderer; null until init, as in CaptureEgl.
     */
    private ThreadLogger handler;
    private ThreadLogger logger;
    private VideoConfig captureParams;

    public CaptureController(final ThreadLogger logger)
    {
        this.logger = logger;
    }

    /**
     * init must run first: the view sends its surface to the render thread.
     */
    @Override
    public VideoPreview createPreview(final Activity activity, final ViewGroup parentView,
                                      final FrameLayout.LayoutParams params)
    {
        PreviewSurfaceView view = null;
        try
        {
            view = new PreviewSurfaceView((FrameLayout) parentView, handler, activity);
            // Index 0 puts the preview beneath the other children.
            parentView.addView(view, 0, params);
            // Scaled so the encoded part of the camera frame fills the container's width.
            if (parentView.getWidth() > 0)
            {
                view.resize(captureParams.getEncoderConfig().getWidth(),
                        captureParams.getCameraOptions().getPreviewWidth(),
                        captureParams.getCameraOptions().getPreviewHeight());
            }
        }
        catch (Exception ex)
        {
            logger.reportError("CaptureData", "createSurface", ex);
        }
        return view;
    }

    @Override
    public void startCapture()
    {
        try
        {
            // No holder: the camera previews into an offscreen texture until a view sends one.
            if (handler != null)
            {
                handler.logEvent("CaptureData",
                        ServiceRenderer.RenderCommand.ACTIVITY_NULL_SURFACE);
            }
        }
        catch (Exception ex)
        {
            logger.reportError("CaptureData", "initNullSurface", ex);
        }
    }

    @Override
    public void startEncoding(EncoderCallback callback)
    {
        try
        {
            handler.logEvent("CaptureData", ServiceRenderer.RenderCommand.SERVICE_START_ENCODING, callback);
        }
        catch (Exception ex)
        {
            logger.reportError("CaptureData", "startRequest", ex);
        }
    }

    @Override
    public boolean init(final VideoConfig params, final VideoEncoder2 encoder, final boolean activityReady)
    {
        boolean result = false;
        try
        {
            this.captureParams = params;
            // The render thread opens the camera as it starts.
            handler = new ServiceRenderer(encoder, captureParams, logger).getRenderThread();
            result = true;
        }
        catch (Exception ex)
        {
            logger.reportError("CaptureData", "create", ex);
        }
        return result;
    }

    /**
     * Configures and starts the codec at the default resolution in its colour format for this
     * capture. Runs without a logger.
     */
    @Override
    public boolean isEncoderSupported(final String name, final String mime)
    {
        boolean result = false;
        MediaCodec mediaCodec = null;
        try
        {
            final int[] params = CameraTools.parseResolution(VideoSettings.defaultResolution);
            final int width = params[0];
            final int height = params[1];

            // The colour format the encoder probing stored for this capture (id 1).
            final int color = new EncoderList().load().getFormats(name).getInt("1");
            mediaCodec = MediaCodec.createByCodecName(name);
            final MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
            format.setInteger(MediaFormat.KEY_BIT_RATE, VideoEncoder2.estimateBitrate(1, width, height, 24, mime));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, color);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VideoSettings.defaultKeyframeInterval);
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
            mediaCodec.stop();
            result = true;
        }
        catch (Exception ex)
        {
            ErrorLogger.logError("CaptureData", "supportTest " + name + " " + mime, ex);
        }
        finally
        {
            try
            {
                if (mediaCodec != null)
                {
                    mediaCodec.release();
                }
            }
            catch (Exception ex)
            {
                ErrorLogger.logError("CaptureData", "supportTestR", ex);
            }
        }
        return result;
    }

    /**
     * The YUV 4:2:0 layouts CameraDataConverter writes, in order of preference.
     */
    @Override
    public int[] getColorFormats()
    {
        return new int[]{
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
                MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar};
    }

    @Override
    public void stopCapture()
    {
        try
        {
            // Ends the render thread, which releases the converter, camera and encoder.
            handler.endAndWait("CaptureData");
        }
        catch (Exception ex)
        {
            logger.logThrowable("CaptureData", "stop", ex);
        }
    }

    @Override
    public void updateCapture()
    {
        try
        {
            // As CaptureEgl: reopens the camera.
            if (handler != null)
            {
                handler.logEvent("CaptureData",
                        ServiceRenderer.RenderCommand.UPDATE_CAMERA);
            }
        }
        catch (Exception ex)
        {
            logger.reportError("CaptureData", "updateCapture", ex);
        }
    }

    /**
     * Video effects apply to the GL method only; this capture has none to update.
     */
    @Override
    public void updateVideo()
    {
    }

    @Override
    public void updateCameraParams()
    {
        try
        {
            // As CaptureEgl: re-applies the stored camera settings.
            if (handler != null)
            {
                handler.logEvent("CaptureData",
                        ServiceRenderer.RenderCommand.UPDATE_CAMERA_PARAMS);
            }
        }
        catch (Exception ex)
        {
            logger.reportError("CaptureData", "updateCameraParams", ex);
        }
    }
}
