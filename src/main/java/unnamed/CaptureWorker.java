package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * The GL capture thread: the camera previews into an external texture, and each frame is drawn
 * with the video effects into the encoder's input surface and handed to the on-screen view.
 */
public class CaptureWorker implements MessageListener, SurfaceTexture.OnFrameAvailableListener
{
    public enum WorkerCommand
    {
        INIT_WINDOW_SURFACE,
        START_ENCODING,
        UPDATE_CAMERA,
        UPDATE_CAMERA_PARAMS,
        UPDATE_VIDEO,
        FRAME_AVAILABLE
    }

    private static final String TAG = "ServiceEGLRender";

    private VideoEncoder2 encoder;
    private VideoConfig config;
    private ThreadLogger logger;
    private ThreadLogger workerThread;
    private CameraController camera;

    // the on-screen view's render thread and the context it shares textures with, or null
    private ThreadLogger renderThread;
    private EGLContext sharedContext;

    private EglDisplay display;
    private EglWindow encoderWindow;
    private EglInput input;
    private GeometryDrawer drawer;
    private SurfaceTexture surfaceTexture;
    private final float[] textureMatrix = new float[16];
    // the frame fills the view, as it fills the encoder's picture
    private final float[] screenMatrix = new float[16];

    public CaptureWorker(final VideoEncoder2 encoder, final VideoConfig config, final ThreadLogger logger) throws InterruptedException
    {
        this.encoder = encoder;
        this.config = config;
        this.logger = logger;
        Matrix.setIdentityM(screenMatrix, 0);
        // set last: the thread handles MSG_DEF_START at once; frames are not logged
        workerThread = new MessageThread(TAG, this, true).setTag(WorkerCommand.FRAME_AVAILABLE).createLogger();
    }

    public ThreadLogger createLogger()
    {
        return workerThread.copy();
    }

    // comes on this thread's looper, where the SurfaceTexture was made; queued behind the commands
    @Override
    public void onFrameAvailable(SurfaceTexture texture)
    {
        workerThread.logEvent(TAG, WorkerCommand.FRAME_AVAILABLE);
    }

    /**
     * Builds the GL objects on the encoder's input surface, sharing the texture with
     * sharedContext when given, and starts the camera preview into the texture.
     */
    private void initSurface()
    {
        if (!encoder.isCodecReady())
        {
            // If the encoder cannot be configured, preview is not started.
            if (!encoder.configure())
            {
                return;
            }
        }
        display = new EglDisplay(sharedContext, EglDisplay.FLAG_RECORDABLE);
        // the encoder owns its input surface
        encoderWindow = new EglWindow(display, encoder.getInputSurface(), false);
        encoderWindow.makeCurrent();
        input = new EglInput(new TextureProgram(TextureProgram.TextureTarget.TEXTURE_EXT));
        drawer = new GeometryDrawer(new Geometry(Geometry.GeometryType.RECTANGLE));
        drawer.setTexture(input.getTextureId());
        surfaceTexture = new SurfaceTexture(input.getTextureId());
        surfaceTexture.setOnFrameAvailableListener(this);
        if (camera.startPreviewTexture(surfaceTexture))
        {
            logger.logEvent(TAG, CaptureService.CaptureCommand.READY_TO_STRIMING);
        }
    }

    // Can be called repeatedly; the camera stops feeding the texture first.
    private void releaseSurface()
    {
        if (surfaceTexture != null)
        {
            camera.stopPreview();
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (input != null)
        {
            input.release(true);
            input = null;
        }
        if (encoderWindow != null)
        {
            encoderWindow.release();
            encoderWindow = null;
        }
        if (display != null)
        {
            display.release();
            display = null;
        }
    }

    private void drawFrame()
    {
        // a frame queued before the surface was released
        if (surfaceTexture == null)
        {
            return;
        }
        // each camera frame handled, as the buffer method counts them
        Counters.addCount(2, 1);
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(textureMatrix);

        // Frames go to the encoder only once encoding has started and its output is taken.
        if (encoder.hasListener())
        {
            final EncoderConfig size = config.getEncoderConfig();
            GLES20.glViewport(0, 0, size.getWidth(), size.getHeight());
            input.getProgram().setMatrix(textureMatrix);
            drawer.draw(input.getProgram());
            // on System.nanoTime, the clock of the audio and of the buffer method
            encoderWindow.setPresentationTime(System.nanoTime());
            encoderWindow.swapBuffers();
        }

        // The view draws the same texture through its shared context.
        if (renderThread != null)
        {
            renderThread.logEvent(TAG, EglRenderView.RenderCommand.UPDATE_SURFACE,
                    input.getTextureId(), screenMatrix, sharedContext, textureMatrix.clone());
        }
    }

    @Override
    public void onMessage(String tag, Object param, Object... args)
    {
        switch ((WorkerCommand) param)
        {
            case INIT_WINDOW_SURFACE:
            {
                final InitMessage init = (InitMessage) args[0];
                // Once built, the GL objects are rebuilt only for a new context to share with;
                // the empty message changes nothing then.
                if (display != null && (init.getEglContext() == null || init.getEglContext().equals(sharedContext)))
                {
                    if (init.getRenderThread() != null)
                    {
                        renderThread = init.getRenderThread();
                    }
                    break;
                }
                releaseSurface();
                renderThread = init.getRenderThread();
                sharedContext = init.getEglContext();
                initSurface();
                break;
            }
            case START_ENCODING:
            {
                // The listener is set once, by the first start.
                if (!encoder.hasListener())
                {
                    encoder.setListener((EncoderCallback) args[0]);
                }
                break;
            }
            case UPDATE_CAMERA:
            {
                // reopens the active camera; it feeds the texture again if there is one
                camera.release();
                camera = new CameraController(config.getCameraOptions(), logger);
                if (camera.open(-1) && surfaceTexture != null && camera.startPreviewTexture(surfaceTexture)
                        && encoder.hasListener())
                {
                    logger.logEvent(TAG, CaptureService.CaptureCommand.READY_TO_STRIMING);
                }
                break;
            }
            case UPDATE_CAMERA_PARAMS:
            {
                camera.updateParams();
                break;
            }
            case UPDATE_VIDEO:
            {
                TextureProgram.loadEffects();
                break;
            }
            case FRAME_AVAILABLE:
            {
                drawFrame();
                break;
            }
        }
    }

    @Override
    public void onEvent(String tag, MessageType param, Object... args)
    {
        switch (param)
        {
            case MSG_DEF_START:
            {
                // -1 keeps the camera's preview format; the texture takes any
                camera = new CameraController(config.getCameraOptions(), logger);
                camera.open(-1);
                break;
            }
            case MSG_DEF_FATAL_ERROR:
            // Errors are passed on, then fall through to the same cleanup as MSG_DEF_END.
            case MSG_DEF_CRITICAL_ERROR:
            {
                logger.logCritical(tag, args);
            }
            case MSG_DEF_END:
            {
                releaseSurface();
                if (camera != null)
                {
                    camera.release();
                    camera = null;
                }
                if (encoder != null)
                {
                    encoder.release();
                    encoder = null;
                }
                break;
            }
        }
    }
}
