/*
 * Handles render commands and lifecycle events on its own MessageThread, owning the
 * CameraController and the CameraDataConverter that link camera preview to the encoder.
 * MSG_DEF_START creates and opens the camera session. A surface event configures the encoder if
 * needed, creates the converter once and starts preview. SERVICE_START_ENCODING sets the encoder
 * listener, and the codec reaches a converter only while a listener is set. Each time preview
 * starts with a converter that can encode, READY_TO_STRIMING is posted to the logger. End and
 * error events release everything.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.view.SurfaceHolder;

public class ServiceRenderer implements MessageListener {
    public enum RenderCommand {
        ACTIVITY_CREATE_SURFACE,
        SERVICE_START_ENCODING,
        UPDATE_CAMERA,
        UPDATE_CAMERA_PARAMS,
        ACTIVITY_NULL_SURFACE
    }

    private CameraController cameraSession;
    private ThreadLogger renderThread;
    private ThreadLogger logger;
    private VideoEncoder2 encoder;
    private VideoConfig config;
    private CameraDataConverter converter;
    private SurfaceHolder surfaceHolder;

    public ServiceRenderer(VideoEncoder2 encoder, VideoConfig config, ThreadLogger logger) throws InterruptedException {
        this.encoder = encoder;
        this.config = config;
        this.logger = logger;
        renderThread = new MessageThread("ServiceDataRender", this, true).createLogger();
    }

    /**
     * Closes the converter before the camera, so its worker is interrupted before the camera goes
     * away; both fields are nulled so repeat calls do nothing.
     */
    private void releaseResources() {
        if (converter != null) {
            converter.close();
            converter = null;
        }
        if (cameraSession != null) {
            cameraSession.release();
            cameraSession = null;
        }
    }

    public ThreadLogger getRenderThread() {
        return renderThread;
    }

    @Override
    public void onMessage(String tag, Object message, Object... extra) {
        // Every message is cast to RenderCommand; any other type throws here.
        switch ((ServiceRenderer.RenderCommand) message) {
            case UPDATE_CAMERA_PARAMS: {
                if (cameraSession != null) {
                    cameraSession.updateParams();
                }
                break;
            }
            case SERVICE_START_ENCODING: {
                // The codec is attached only once, when the first listener arrives, to the
                // converter if one exists. After that, UPDATE_CAMERA and a first surface attach it
                // to each new converter.
                if (!encoder.hasListener()) {
                    encoder.setListener((EncoderCallback) extra[0]);
                    if (converter != null) {
                        converter.setCodec(encoder);
                    }
                }
                break;
            }
            case UPDATE_CAMERA: {
                // Old resources are released first. The new preview uses the last stored
                // surfaceHolder. If open fails, the session object stays but no converter exists.
                releaseResources();
                cameraSession = new CameraController(config.getCameraOptions(), logger);
                if (cameraSession.open(ImageFormat.NV21)) {
                    converter = new CameraDataConverter(config, logger, cameraSession.getPreviewFormat());
                    // Here READY is posted only when preview starts and a listener is already set.
                    if (cameraSession.startPreview(surfaceHolder, converter) && encoder.hasListener()) {
                        converter.setCodec(encoder);
                        logger.logEvent("ServiceDataRender", CaptureService.CaptureCommand.READY_TO_STRIMING, new Object[0]);
                    }
                }
                break;
            }
            case ACTIVITY_NULL_SURFACE: {
                // A null-surface request is ignored while a holder is stored; otherwise it falls
                // through to the surface handling below with its own extras.
                if (surfaceHolder != null) {
                    break;
                }
            }
            case ACTIVITY_CREATE_SURFACE: {
                // The holder is the first extra; null or empty extras, as surfaceDestroyed sends,
                // store a null holder.
                surfaceHolder = (SurfaceHolder) (extra == null || extra.length <= 0 ? null : extra[0]);
                if (!encoder.isCodecReady()) {
                    // If configuring fails, nothing more happens: no converter and no preview.
                    if (!encoder.configure()) {
                        break;
                    }
                }
                // The converter is created on the first surface and reused afterwards; it gets the
                // codec if encoding has already started.
                if (converter == null) {
                    // Expects cameraSession to exist already, from MSG_DEF_START or UPDATE_CAMERA.
                    converter = new CameraDataConverter(config, logger, cameraSession.getPreviewFormat());
                    if (encoder.hasListener()) {
                        converter.setCodec(encoder);
                    }
                }
                if (cameraSession.startPreview(surfaceHolder, converter)) {
                    // Posted whenever preview starts, with or without a listener.
                    logger.logEvent("ServiceDataRender", CaptureService.CaptureCommand.READY_TO_STRIMING, new Object[0]);
                }
            }
        }
    }

    @Override
    public void onEvent(String tag, MessageType type, Object... args) {
        switch (type) {
            case MSG_DEF_START: {
                cameraSession = new CameraController(config.getCameraOptions(), logger);
                // The open result changes nothing here; a failed open still leaves the session
                // object in place.
                if (!cameraSession.open(ImageFormat.NV21)) {
                    break;
                }
                break;
            }
            case MSG_DEF_FATAL_ERROR:
            case MSG_DEF_CRITICAL_ERROR: {
                // Fatal and critical errors are logged and then fall through to the END cleanup.
                logger.logCritical(tag, args);
            }
            case MSG_DEF_END: {
                // Each resource is nulled after release, so a second END or error skips it.
                releaseResources();
                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
            }
        }
    }
}
