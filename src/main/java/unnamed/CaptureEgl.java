/*
 * Builds an OpenGL video capture path. init starts a CaptureWorker and keeps its ThreadLogger in
 * handler, and preview setup, start, update and stop reach the worker only as commands posted
 * through that handler. createPreview gives handler to the GL preview view so the view can
 * announce its surface to the same worker; init must run first or the view gets no render thread.
 * isEncoderSupported stands apart: it builds and tears down a throwaway codec and EGL pipeline to
 * test one encoder name and MIME type. Errors are caught and reported through logger rather than
 * thrown.
 */
package unnamed;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// реализация видеозахвата c openGL
public class CaptureEgl implements VideoEncoder
{
    /**
     * Command channel to the capture worker; null until init succeeds.
     */
    private ThreadLogger handler;
    /**
     * Also passed to the worker and the preview as their error listener.
     */
    private ThreadLogger logger;
    private VideoConfig captureParams;

    public CaptureEgl(final ThreadLogger listener)
    {
        this.logger = listener;
    }

    @Override
    public VideoPreview createPreview(final Activity activity, final ViewGroup parentView,
                                      final FrameLayout.LayoutParams params)
    {
        // создаем поверхность вывода
        VideoPreview view = null;
        try
        {
            // The argument order makes logger the view's error listener and handler its command
            // listener, so a preview made before init gets a null handler and its view never
            // draws.
            view = new GlSurfaceContainer(activity,
                    parentView, parentView.getContext(), params, logger, handler);
        }
        catch (Exception ex)
        {
            logger.reportError("CaptureEGL", "createSurface", ex);
        }
        // Null when construction throws, so callers get no preview instead of an exception.
        return view;
    }

    @Override
    public void startCapture()
    {
        try
        {
            // The message is empty, so the worker draws into the encoder only.
            if (handler != null)
            {
                handler.logEvent("CaptureEGL",
                        CaptureWorker.WorkerCommand.INIT_WINDOW_SURFACE,
                        new InitMessage());
            }
        }
        catch (Exception ex)
        {
            logger.reportError("CaptureEGL", "initNullSurface", ex);
        }
    }

    @Override
    public void startEncoding(EncoderCallback callback)
    {
        try
        {
            // Unlike the update methods this does not check handler, so a call before init lands
            // in the catch below and is reported as startRequest.
            handler.logEvent("CaptureEGL", CaptureWorker.WorkerCommand.START_ENCODING, callback);
        }
        catch (Exception ex)
        {
            logger.reportError("CaptureEGL", "startRequest", ex);
        }
    }

    @Override
    public boolean init(final VideoConfig params, final VideoEncoder2 encoder, final boolean activityReady)
    {
        boolean result = false;
        try
        {
            // создаем поток захвата экрана и выставляем параметры
            this.captureParams = params;
            // Each call replaces handler with a new worker's channel, and later commands,
            // stopCapture included, reach only the newest one.
            handler = new CaptureWorker(encoder, captureParams, logger)
                    .createLogger();

            result = true;
        }
        catch (Exception ex)
        {
            logger.reportError("CaptureEGL", "create", ex);
        }
        return result;
    }

    @Override
    public boolean isEncoderSupported(final String name, final String mime)
    {
        boolean result = false;
        MediaCodec mediaCodec = null;
        Surface surface = null;
        EglWindow eglWindow = null;
        EglDisplay eglDisplay = null;
        EglInput input = null;
        SurfaceTexture surfaceTexture = null;
        try
        {
            // start new GL context
            new GlSurfaceContainer(null, null, CoreApplication.getInstance(), null, null, null);
            eglDisplay = new EglDisplay(null, EglDisplay.FLAG_RECORDABLE);

            final int[] params = CameraTools.parseResolution(VideoSettings.defaultResolution);
            final int width = params[0];
            final int height = params[1];

            // create encoder
            mediaCodec = MediaCodec.createByCodecName(name);
            // If the codec rejects this format, configure throws and the test returns false.
            final MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);

            // Set some properties.
            format.setInteger(MediaFormat.KEY_BIT_RATE, VideoEncoder2.estimateBitrate(1, width, height, 24, mime));
            // The bitrate above and this frame rate both use 24 fps. The surface colour format
            // makes frames arrive through the input surface instead of byte buffers.
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // The I-frame interval is taken from VideoSettings.defaultKeyframeInterval.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VideoSettings.defaultKeyframeInterval);

            // configure the encoder
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            // create its surface
            surface = mediaCodec.createInputSurface();

            // connect to encoder
            eglWindow = new EglWindow(eglDisplay, surface, false);
            // The window must be current before the texture program and texture below are created,
            // because they are GL objects of this context.
            eglWindow.makeCurrent();

            // create input texture
            input = new EglInput(
                    new TextureProgram(
                            TextureProgram.TextureTarget.TEXTURE_EXT
                    ));

            // This SurfaceTexture over the external texture is the last stage; reaching the next
            // line means every stage was created.
            surfaceTexture = new SurfaceTexture(input.getTextureId());
            Log.i("CaptureEGL", "Test OK " + name + " " + mime);
            result = true;
        }
        catch (Exception ex)
        {
            ErrorLogger.logError("CaptureEGL", "supportTest " + name + " " + mime, ex);
        }
        finally
        {
            // GL-side objects are freed first, and the codec side follows in its own try, so a
            // failure while freeing EGL still lets the surface and codec be released.
            try
            {
                if (surfaceTexture != null)
                {
                    surfaceTexture.release();
                }

                if (eglWindow != null)
                {
                    eglWindow.release();
                }

                if (input != null)
                {
                    input.release(true);
                }

                if (eglDisplay != null)
                {
                    eglDisplay.release();
                }
            }
            catch (Exception ex)
            {
                ErrorLogger.logError("CaptureEGL", "supportTestR2", ex);
            }

            try
            {
                if (surface != null)
                {
                    surface.release();
                }

                if (mediaCodec != null)
                {
                    mediaCodec.release();
                }
            }
            catch (Exception ex)
            {
                ErrorLogger.logError("CaptureEGL", "supportTestR1", ex);
            }
        }

        return result;
    }

    @Override
    public int[] getColorFormats()
    {
        // Only surface input is offered, matching the input surface path tested in
        // isEncoderSupported.
        return new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface};
    }

    @Override
    public void stopCapture()
    {
        try
        {
            // Before init handler is null; that exception is logged with logThrowable, not
            // reported as an error.
            handler.endAndWait("CaptureEGL");
        }
        catch (Exception ex)
        {
            logger.logThrowable("CaptureEGL", "stop", ex);
        }
    }

    @Override
    public void updateCapture()
    {
        try
        {
            // Like updateVideo and updateCameraParams, this only queues a command for the worker and
            // does nothing before init.
            if (handler != null)
            {
                handler.logEvent("CaptureEGL",
                        CaptureWorker.WorkerCommand.UPDATE_CAMERA);
            }
        }
        catch (Exception ex)
        {
            logger.reportError("CaptureEGL", "updateCapture", ex);
        }
    }

    @Override
    public void updateVideo()
    {
        try
        {
            if (handler != null)
            {
                handler.logEvent("CaptureEGL",
                        CaptureWorker.WorkerCommand.UPDATE_VIDEO);
            }
        }
        catch (Exception ex)
        {
            logger.reportError("CaptureEGL", "updateVideo", ex);
        }
    }

    @Override
    public void updateCameraParams()
    {
        try
        {
            if (handler != null)
            {
                handler.logEvent("CaptureEGL",
                        CaptureWorker.WorkerCommand.UPDATE_CAMERA_PARAMS);
            }
        }
        catch (Exception ex)
        {
            logger.reportError("CaptureEGL", "updateCameraParams", ex);
        }
    }
}
