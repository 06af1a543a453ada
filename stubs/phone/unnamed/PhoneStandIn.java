package unnamed;

/*
 * Stands in for the phone's hardware on the Robolectric host: two cameras (back 0, front 1) that
 * deliver NV21 preview frames at their frame rate (and frame-available to a preview texture),
 * two H.264 encoders (buffer input; buffer or input-surface input) and an AAC encoder listed in
 * MediaCodecList, a microphone giving a 440 Hz tone (with an echo canceller and a noise
 * suppressor, but no gain control), and the display giving a SurfaceView its
 * surface once attached and running a GLSurfaceView's renderer. install() is called by the host
 * before the app starts; CameraShadow, CodecShadow, DisplayShadow, GlDisplayShadow, EglShadow and
 * EglExtShadow must be registered as Robolectric shadows (they add to Robolectric's own shadows
 * what a phone does: frames, output buffer flags, an encoder's input surface, surface callbacks,
 * a GL thread that also runs queueEvent's events, an EGL context per thread). GL renders nothing: a frame swapped to an encoder's
 * input surface reaches the encoder as the stand-in's own picture, as its camera draws it.
 */

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.audiofx.AudioEffect;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.opengles.GL10;

public class PhoneStandIn
{
    public static final String VIDEO_ENCODER = "OMX.standin.h264.encoder";
    // takes its frames from an input surface too (the GL capture); listed before VIDEO_ENCODER,
    // which the app's probe then prefers, so the first start settles on buffer input
    public static final String SURFACE_VIDEO_ENCODER = "OMX.standin.h264.surface.encoder";
    public static final String AUDIO_ENCODER = "OMX.standin.aac.encoder";
    private static final int MAX_WIDTH = 1280;
    private static final int MAX_HEIGHT = 720;
    private static final int[] COLOR_FORMATS = {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar};
    private static final int[] SURFACE_COLOR_FORMATS = {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar};

    // the parameters each camera has after open (it gets them back on release)
    private static final Map<Integer, String> cameraDefaults = new HashMap<Integer, String>();
    // flags of the output buffers the encoders filled, taken when the buffer is dequeued
    private static final Map<ByteBuffer, Integer> outputFlags =
            Collections.synchronizedMap(new IdentityHashMap<ByteBuffer, Integer>());
    // the encoders' input surfaces, and the EGL window surfaces made on them
    private static final Map<Surface, CodecShadow> inputSurfaces =
            Collections.synchronizedMap(new WeakHashMap<Surface, CodecShadow>());
    private static final Map<EGLSurface, CodecShadow> codecWindows =
            Collections.synchronizedMap(new WeakHashMap<EGLSurface, CodecShadow>());

    public static void install()
    {
        cameraDefaults.clear();
        outputFlags.clear();
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90,
                "preview-size-values=1280x720,640x480,320x240;preview-size=640x480;"
                        + "preview-fps-range-values=(15000,15000),(15000,30000),(30000,30000);preview-fps-range=15000,30000;"
                        + "preview-frame-rate-values=15,30;preview-frame-rate=30;"
                        + "zoom-supported=true;max-zoom=4;zoom-ratios=100,125,150,175,200;zoom=0;"
                        + "video-stabilization-supported=true;video-stabilization=false;"
                        + "min-exposure-compensation=-6;max-exposure-compensation=6;exposure-compensation-step=0.5;exposure-compensation=0;"
                        + "flash-mode-values=off,torch;flash-mode=off;"
                        + "focus-mode-values=auto,continuous-video,infinity;focus-mode=auto;"
                        + "effect-values=none,mono,negative,sepia;effect=none;"
                        + "scene-mode-values=auto,night,sports;scene-mode=auto;"
                        + "whitebalance-values=auto,daylight,cloudy-daylight,incandescent,fluorescent;whitebalance=auto;"
                        + "antibanding-values=auto,50hz,60hz,off;antibanding=auto");
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270,
                "preview-size-values=640x480,320x240;preview-size=640x480;"
                        + "preview-fps-range-values=(15000,15000),(15000,30000);preview-fps-range=15000,30000;"
                        + "preview-frame-rate-values=15,30;preview-frame-rate=30;"
                        + "zoom-supported=false;"
                        + "min-exposure-compensation=-4;max-exposure-compensation=4;exposure-compensation-step=0.5;exposure-compensation=0;"
                        + "focus-mode-values=fixed;focus-mode=fixed;"
                        + "effect-values=none,mono;effect=none;"
                        + "whitebalance-values=auto,daylight;whitebalance=auto;"
                        + "antibanding-values=auto,off;antibanding=auto");

        addVideoEncoder(SURFACE_VIDEO_ENCODER, SURFACE_COLOR_FORMATS);
        addVideoEncoder(VIDEO_ENCODER, COLOR_FORMATS);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(AUDIO_ENCODER).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2))
                        .setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{profileLevel(
                                MediaCodecInfo.CodecProfileLevel.AACObjectLC, 0)})
                        .build())
                .build());
        // by name (createByCodecName) and by type (createEncoderByType)
        ShadowMediaCodec.CodecConfig h264 = new ShadowMediaCodec.CodecConfig(MAX_WIDTH * MAX_HEIGHT * 3 / 2, 256 * 1024, new H264Encoder(COLOR_FORMATS));
        ShadowMediaCodec.addEncoder(VIDEO_ENCODER, h264);
        ShadowMediaCodec.addEncoder(SURFACE_VIDEO_ENCODER, new ShadowMediaCodec.CodecConfig(
                MAX_WIDTH * MAX_HEIGHT * 3 / 2, 256 * 1024, new H264Encoder(SURFACE_COLOR_FORMATS)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, h264);
        ShadowMediaCodec.CodecConfig aac = new ShadowMediaCodec.CodecConfig(64 * 1024, 16 * 1024, new AacEncoder());
        ShadowMediaCodec.addEncoder(AUDIO_ENCODER, aac);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, aac);

        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider()
        {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(android.media.AudioRecord record)
            {
                return new Microphone(record.getSampleRate(), record.getChannelCount());
            }
        });
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AEC.toString(),
                "7b491460-8d4d-11e0-bd61-0002a5d5c51b", AudioEffect.EFFECT_PRE_PROCESSING, "Echo canceller", "stand-in"));
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_NS.toString(),
                "c06c8400-8e06-11e0-9cb6-0002a5d5c51b", AudioEffect.EFFECT_PRE_PROCESSING, "Noise suppressor", "stand-in"));
    }

    private static void addVideoEncoder(String name, int[] colorFormats)
    {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name).setIsEncoder(true).setIsHardwareAccelerated(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, MAX_WIDTH, MAX_HEIGHT))
                        .setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{profileLevel(
                                MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline, MediaCodecInfo.CodecProfileLevel.AVCLevel31)})
                        .setColorFormats(colorFormats)
                        .build())
                .build());
    }

    private static MediaCodecInfo.CodecProfileLevel profileLevel(int profile, int level)
    {
        MediaCodecInfo.CodecProfileLevel profileLevel = new MediaCodecInfo.CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        return profileLevel;
    }

    private static void addCamera(int id, int facing, int orientation, String parameters)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        cameraDefaults.put(id, parameters + ";preview-format-values=yuv420sp,yuv420p;preview-format=yuv420sp;"
                + "picture-size-values=640x480;picture-size=640x480;picture-format-values=jpeg;picture-format=jpeg");
        // Robolectric keeps the parameters object of a camera's first open
        Camera camera = Camera.open(id);
        if (!(Shadow.extract(camera) instanceof CameraShadow))
        {
            throw new IllegalStateException("PhoneStandIn.CameraShadow and CodecShadow are not registered as shadows");
        }
        Camera.Parameters params = camera.getParameters();
        params.unflatten(cameraDefaults.get(id));
        camera.setParameters(params);
        camera.release();
    }

    /**
     * The camera: while previewing, a thread makes a frame every 1/fps s of the preview size and
     * hands it to the preview callback on the thread that started the preview (through its
     * looper), filling a buffer from addCallbackBuffer when the callback was set with buffers.
     */
    @Implements(Camera.class)
    public static class CameraShadow extends ShadowCamera
    {
        private final ConcurrentLinkedQueue<byte[]> buffers = new ConcurrentLinkedQueue<byte[]>();
        private volatile boolean withBuffer = false;
        private volatile Thread frameThread;
        private volatile SurfaceTexture texture;

        private int cameraId()
        {
            return (Integer) ReflectionHelpers.getField(this, "id");
        }

        @Override
        @Implementation
        protected void setPreviewCallback(Camera.PreviewCallback callback)
        {
            super.setPreviewCallback(callback);
            withBuffer = false;
        }

        @Implementation
        protected void setPreviewTexture(SurfaceTexture texture)
        {
            this.texture = texture;
        }

        @Override
        @Implementation
        protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback)
        {
            super.setPreviewCallbackWithBuffer(callback);
            withBuffer = callback != null;
        }

        @Override
        @Implementation
        protected void addCallbackBuffer(byte[] buffer)
        {
            buffers.add(buffer);
        }

        @Override
        @Implementation
        protected void startPreview()
        {
            super.startPreview();
            if (frameThread == null)
            {
                Looper looper = Looper.myLooper();
                final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
                frameThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        makeFrames(handler);
                    }
                }, "CameraStandIn" + cameraId());
                frameThread.start();
            }
        }

        @Override
        @Implementation
        protected void stopPreview()
        {
            super.stopPreview();
            stopFrames();
        }

        @Override
        @Implementation
        protected void release()
        {
            stopFrames();
            buffers.clear();
            // a reopened camera starts from its defaults
            String defaults = cameraDefaults.get(cameraId());
            if (defaults != null)
            {
                super.getParameters().unflatten(defaults);
            }
            super.release();
        }

        private void stopFrames()
        {
            Thread thread = frameThread;
            frameThread = null;
            if (thread != null && thread != Thread.currentThread())
            {
                thread.interrupt();
            }
        }

        private void makeFrames(Handler handler)
        {
            long next = System.nanoTime();
            int count = 0;
            try
            {
                while (frameThread == Thread.currentThread())
                {
                    Camera.Parameters parameters = super.getParameters();
                    Camera.Size size = parameters.getPreviewSize();
                    int[] fps = new int[2];
                    parameters.getPreviewFpsRange(fps);
                    next += 1000000000L * 1000 / Math.max(1000, fps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                    long wait = next - System.nanoTime();
                    if (wait > 0)
                    {
                        Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                    }
                    final int width = size.width;
                    final int height = size.height;
                    final int frame = count++;
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            deliver(width, height, frame);
                        }
                    });
                }
            }
            catch (InterruptedException e)
            {
                // preview stopped
            }
        }

        private void deliver(int width, int height, int frame)
        {
            if (!isPreviewing() || isReleased())
            {
                return;
            }
            if (texture != null)
            {
                // what the phone's native side does when a frame reaches the texture
                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                        ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<SurfaceTexture>(texture)));
            }
            int length = width * height * 3 / 2;
            byte[] data;
            if (withBuffer)
            {
                // no free buffer: the frame is lost, as on a phone
                data = buffers.poll();
                if (data == null)
                {
                    return;
                }
                if (data.length < length)
                {
                    buffers.add(data);
                    return;
                }
            }
            else
            {
                data = new byte[length];
            }
            drawFrame(data, width, height, frame);
            invokePreviewCallback(data);
        }
    }

    /**
     * The display: an attached SurfaceView gets its surface (surfaceCreated, then surfaceChanged
     * with the view's size) on the main thread, and loses it (surfaceDestroyed) when detached.
     */
    @Implements(SurfaceView.class)
    public static class DisplayShadow extends ShadowSurfaceView
    {
        @Override
        @Implementation
        protected void onAttachedToWindow()
        {
            super.onAttachedToWindow();
            final SurfaceView view = (SurfaceView) realView;
            final ShadowSurfaceView.FakeSurfaceHolder holder = getFakeSurfaceHolder();
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
            {
                @Override
                public void onViewAttachedToWindow(View v)
                {
                }

                @Override
                public void onViewDetachedFromWindow(View v)
                {
                    v.removeOnAttachStateChangeListener(this);
                    for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
                    {
                        callback.surfaceDestroyed(holder);
                    }
                }
            });
            // after the view's own onAttachedToWindow, which adds its callbacks
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!view.isAttachedToWindow())
                    {
                        return;
                    }
                    for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
                    {
                        callback.surfaceCreated(holder);
                    }
                    holder.emitSurfaceChanged(PixelFormat.RGBX_8888, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
                }
            });
        }
    }

    /**
     * The GPU for a GLSurfaceView (Robolectric has no EGL10 for the view's own GL thread): with the
     * surface that DisplayShadow gives it, its renderer runs on a GL thread of this stand-in, with
     * an EGL14 context of its own current (EglShadow): onSurfaceCreated, onSurfaceChanged with the
     * size, then onDrawFrame on requestRender (continuously in RENDERMODE_CONTINUOUSLY), and the
     * events of queueEvent. The thread ends with the surface. GL draws nothing here.
     */
    @Implements(GLSurfaceView.class)
    public static class GlDisplayShadow extends DisplayShadow
    {
        // the strings a GPU driver gives; other calls do nothing
        private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getReturnType() == String.class ? (args != null && Integer.valueOf(GL10.GL_EXTENSIONS).equals(args[0])
                        ? "GL_OES_EGL_image_external" : "OpenGL ES 2.0 PhoneStandIn")
                        : method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);
        private volatile GLSurfaceView.Renderer renderer;
        private volatile int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
        private volatile Handler glThread;
        private final Runnable draw = new Runnable()
        {
            @Override
            public void run()
            {
                renderer.onDrawFrame(GL);
                Handler handler = glThread;
                if (handler != null && renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)
                {
                    handler.postDelayed(this, 16);
                }
            }
        };

        @Implementation
        protected void setRenderer(GLSurfaceView.Renderer renderer)
        {
            this.renderer = renderer;
        }

        @Implementation
        protected void setRenderMode(int renderMode)
        {
            this.renderMode = renderMode;
        }

        // GLSurfaceView.queueEvent: runs on the GL thread; dropped once that thread has ended
        @Implementation
        protected void queueEvent(Runnable event)
        {
            Handler handler = glThread;
            if (handler != null)
            {
                handler.post(event);
            }
        }

        // requests coalesce until the frame is drawn
        @Implementation
        protected void requestRender()
        {
            Handler handler = glThread;
            if (handler != null && !handler.hasCallbacks(draw))
            {
                handler.post(draw);
            }
        }

        @Implementation
        protected void surfaceCreated(final SurfaceHolder holder)
        {
            HandlerThread thread = new HandlerThread("GLThreadStandIn");
            thread.start();
            glThread = new Handler(thread.getLooper());
            glThread.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // the view's own context, current on its GL thread
                    EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                    EGLConfig[] configs = new EGLConfig[1];
                    EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0,
                            configs, 0, 1, new int[1], 0);
                    EGLSurface surface = EGL14.eglCreateWindowSurface(display, configs[0], holder, new int[]{EGL14.EGL_NONE}, 0);
                    EGL14.eglMakeCurrent(display, surface, surface, EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                            new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0));
                    renderer.onSurfaceCreated(GL, null);
                }
            });
        }

        @Implementation
        protected void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height)
        {
            Handler handler = glThread;
            if (handler != null)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        renderer.onSurfaceChanged(GL, width, height);
                        draw.run();
                    }
                });
            }
        }

        @Implementation
        protected void surfaceDestroyed(SurfaceHolder holder)
        {
            Handler handler = glThread;
            glThread = null;
            if (handler != null)
            {
                handler.getLooper().quitSafely();
            }
        }
    }

    /**
     * EGL contexts as a phone keeps them: each one created is new, and a thread has the one it
     * made current (Robolectric's EGL14 gives the same context everywhere). A window surface made
     * on an encoder's input surface belongs to that codec: each swap hands the codec one frame.
     */
    @Implements(EGL14.class)
    public static class EglShadow extends ShadowEGL14
    {
        private static final AtomicLong handles = new AtomicLong(1000);
        private static final ThreadLocal<EGLContext> current = new ThreadLocal<EGLContext>();

        @Implementation
        protected static EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shared, int[] attributes, int offset)
        {
            // none for an unsupported client version
            return ShadowEGL14.eglCreateContext(display, config, shared, attributes, offset) == EGL14.EGL_NO_CONTEXT ? EGL14.EGL_NO_CONTEXT
                    : ReflectionHelpers.callConstructor(EGLContext.class, ReflectionHelpers.ClassParameter.from(long.class, handles.incrementAndGet()));
        }

        @Implementation
        protected static boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context)
        {
            current.set(context);
            return true;
        }

        @Implementation
        protected static EGLContext eglGetCurrentContext()
        {
            EGLContext context = current.get();
            return context != null ? context : EGL14.EGL_NO_CONTEXT;
        }

        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset)
        {
            ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
            EGLSurface surface = ReflectionHelpers.callConstructor(EGLSurface.class,
                    ReflectionHelpers.ClassParameter.from(long.class, handles.incrementAndGet()));
            CodecShadow codec = window instanceof Surface ? inputSurfaces.get(window) : null;
            if (codec != null)
            {
                codecWindows.put(surface, codec);
            }
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface)
        {
            CodecShadow codec = codecWindows.get(surface);
            if (codec != null)
            {
                codec.queueSurfaceFrame();
            }
            return true;
        }
    }

    /** The time of the next frame on a window surface, which an encoder's input frame takes. */
    @Implements(EGLExt.class)
    public static class EglExtShadow
    {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nsecs)
        {
            CodecShadow codec = codecWindows.get(surface);
            if (codec != null)
            {
                codec.presentationTimeNs = nsecs;
            }
            return true;
        }
    }

    /**
     * NV21: a diagonal luma ramp that moves with the frame number and a bright bar sweeping left
     * to right; chroma varies slowly over the picture.
     */
    static void drawFrame(byte[] data, int width, int height, int frame)
    {
        int shift = frame * 4;
        int barX = (frame * 8) % width;
        int barWidth = Math.max(2, width / 16);
        int i = 0;
        for (int y = 0; y < height; y++)
        {
            int base = y + shift;
            for (int x = 0; x < width; x++)
            {
                data[i++] = (x >= barX && x < barX + barWidth) ? (byte) 235 : (byte) ((base + x) & 0xff);
            }
        }
        for (int y = 0; y < height / 2; y++)
        {
            for (int x = 0; x < width / 2; x++)
            {
                data[i++] = (byte) (96 + (x * 64) / (width / 2));
                data[i++] = (byte) (96 + (y * 64) / (height / 2));
            }
        }
    }

    /**
     * The codec: what Robolectric's codec shadow does, plus the flags a phone's encoder gives its
     * output buffers (codec config, key frame), which the stand-in encoders note for each buffer,
     * and an input surface: each frame swapped to it (EglShadow) is queued as one input buffer.
     */
    @Implements(MediaCodec.class)
    public static class CodecShadow extends ShadowMediaCodec
    {
        // the time set for the next frame on the input surface, and the frames it took
        private volatile long presentationTimeNs;
        private int surfaceFrames;

        @Implementation
        protected Surface createInputSurface()
        {
            Surface surface = new Surface(new SurfaceTexture(false));
            inputSurfaces.put(surface, this);
            return surface;
        }

        // the stand-in's picture of the configured size; lost when no input buffer is free
        private synchronized void queueSurfaceFrame()
        {
            int index = native_dequeueInputBuffer(0);
            if (index < 0)
            {
                return;
            }
            MediaFormat format = getInputFormat();
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            byte[] data = new byte[width * height * 3 / 2];
            drawFrame(data, width, height, surfaceFrames++);
            ByteBuffer buffer = getBuffer(true, index);
            buffer.clear();
            buffer.put(data);
            native_queueInputBuffer(index, 0, data.length, presentationTimeNs / 1000, 0);
        }

        @Override
        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs)
        {
            int index = super.native_dequeueOutputBuffer(info, timeoutUs);
            if (index >= 0)
            {
                Integer flags = outputFlags.remove(getBuffer(false, index));
                if (flags != null)
                {
                    info.flags |= flags;
                }
            }
            return index;
        }
    }

    /**
     * H.264 encoder: takes YUV 4:2:0 frames of the configured size in a listed colour format. The
     * first output is the codec config (SPS and PPS for the size, also in the output format as
     * csd-0/csd-1); then each frame gives one slice NAL unit, an IDR every keyframe interval, its
     * size following the bitrate, its bytes taken from the picture.
     */
    static class H264Encoder implements ShadowMediaCodec.CodecConfig.Codec
    {
        private final int[] colorFormats;
        private byte[] config;
        private int gop;
        private int frameBytes;
        private long frame;

        H264Encoder(int[] colorFormats)
        {
            this.colorFormats = colorFormats;
        }

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags)
        {
            int color = format.containsKey(MediaFormat.KEY_COLOR_FORMAT) ? format.getInteger(MediaFormat.KEY_COLOR_FORMAT) : -1;
            boolean listed = false;
            for (int c : colorFormats)
            {
                listed |= c == color;
            }
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            if (!listed || width <= 0 || height <= 0 || width > MAX_WIDTH || height > MAX_HEIGHT)
            {
                throw new IllegalArgumentException("unsupported format " + format);
            }
            int fps = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
            int interval = format.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL) ? format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL) : 1;
            int bitrate = format.containsKey(MediaFormat.KEY_BIT_RATE) ? format.getInteger(MediaFormat.KEY_BIT_RATE) : 1000000;
            gop = Math.max(1, fps * interval);
            frameBytes = Math.max(16, bitrate / 8 / Math.max(1, fps));
            byte[] sps = withStartCode(buildSps(width, height));
            byte[] pps = withStartCode(buildPps());
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            config = new byte[sps.length + pps.length];
            System.arraycopy(sps, 0, config, 0, sps.length);
            System.arraycopy(pps, 0, config, sps.length, pps.length);
            frame = 0;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out)
        {
            if (frame++ == 0)
            {
                out.put(config);
                outputFlags.put(out, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                return;
            }
            boolean key = (frame - 2) % gop == 0;
            out.put(new byte[]{0, 0, 0, 1, (byte) (key ? 0x65 : 0x41)});
            int length = Math.min(out.remaining(), key ? frameBytes * 3 : frameBytes);
            int size = Math.max(1, in.remaining());
            int start = in.position();
            for (int k = 0; k < length; k++)
            {
                // the high bit keeps the bytes from forming a start code
                out.put((byte) (in.get(start + (int) ((k * 7919L) % size)) | 0x80));
            }
            outputFlags.put(out, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        }

        private static byte[] withStartCode(byte[] nal)
        {
            byte[] data = new byte[nal.length + 4];
            data[3] = 1;
            System.arraycopy(nal, 0, data, 4, nal.length);
            return data;
        }

        // Baseline profile, level 3.1, one reference frame, cropped to the size
        static byte[] buildSps(int width, int height)
        {
            int mbWidth = (width + 15) / 16;
            int mbHeight = (height + 15) / 16;
            Bits bits = new Bits();
            bits.put(66, 8);
            bits.put(0xc0, 8);
            bits.put(31, 8);
            bits.ue(0);
            bits.ue(0);
            bits.ue(2);
            bits.ue(1);
            bits.put(0, 1);
            bits.ue(mbWidth - 1);
            bits.ue(mbHeight - 1);
            bits.put(1, 1);
            bits.put(1, 1);
            int cropRight = (mbWidth * 16 - width) / 2;
            int cropBottom = (mbHeight * 16 - height) / 2;
            if (cropRight > 0 || cropBottom > 0)
            {
                bits.put(1, 1);
                bits.ue(0);
                bits.ue(cropRight);
                bits.ue(0);
                bits.ue(cropBottom);
            }
            else
            {
                bits.put(0, 1);
            }
            bits.put(0, 1);
            return bits.nal(0x67);
        }

        static byte[] buildPps()
        {
            Bits bits = new Bits();
            bits.ue(0);
            bits.ue(0);
            bits.put(0, 1);
            bits.put(0, 1);
            bits.ue(0);
            bits.ue(0);
            bits.ue(0);
            bits.put(0, 1);
            bits.put(0, 2);
            bits.se(0);
            bits.se(0);
            bits.se(0);
            bits.put(1, 1);
            bits.put(0, 1);
            bits.put(0, 1);
            return bits.nal(0x68);
        }
    }

    // RBSP bit writer: exp-Golomb codes, trailing bits, emulation prevention
    static class Bits
    {
        private final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        private int current = 0;
        private int count = 0;

        void put(int value, int length)
        {
            for (int i = length - 1; i >= 0; i--)
            {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8)
                {
                    bytes.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value)
        {
            int code = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(code);
            put(0, length - 1);
            put(code, length);
        }

        void se(int value)
        {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        byte[] nal(int header)
        {
            put(1, 1);
            if (count > 0)
            {
                put(0, 8 - count);
            }
            byte[] rbsp = bytes.toByteArray();
            java.io.ByteArrayOutputStream nal = new java.io.ByteArrayOutputStream();
            nal.write(header);
            int zeros = 0;
            for (byte b : rbsp)
            {
                if (zeros == 2 && (b & 0xff) <= 3)
                {
                    nal.write(3);
                    zeros = 0;
                }
                nal.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
            return nal.toByteArray();
        }
    }

    /**
     * AAC-LC encoder: the first output is the codec config (AudioSpecificConfig, also csd-0 of the
     * output format); then each PCM input gives one frame sized from the bitrate.
     */
    static class AacEncoder implements ShadowMediaCodec.CodecConfig.Codec
    {
        private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        private byte[] config;
        private int sampleRate;
        private int channels;
        private int bitrate;
        private boolean configSent;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags)
        {
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            bitrate = format.containsKey(MediaFormat.KEY_BIT_RATE) ? format.getInteger(MediaFormat.KEY_BIT_RATE) : 64000;
            int index = -1;
            for (int i = 0; i < RATES.length; i++)
            {
                if (RATES[i] == sampleRate)
                {
                    index = i;
                }
            }
            if (index == -1 || channels < 1 || channels > 2)
            {
                throw new IllegalArgumentException("unsupported format " + format);
            }
            int asc = (2 << 11) | (index << 7) | (channels << 3);
            config = new byte[]{(byte) (asc >> 8), (byte) asc};
            format.setByteBuffer("csd-0", ByteBuffer.wrap(config.clone()));
            configSent = false;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out)
        {
            if (!configSent)
            {
                configSent = true;
                out.put(config);
                outputFlags.put(out, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                return;
            }
            int samples = in.remaining() / 2 / channels;
            int length = Math.min(out.remaining(), Math.max(8, (int) ((long) bitrate / 8 * samples / sampleRate)));
            int start = in.position();
            int size = Math.max(1, in.remaining());
            for (int k = 0; k < length; k++)
            {
                out.put(in.remaining() > 0 ? in.get(start + (k * 31) % size) : 0);
            }
            outputFlags.put(out, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        }
    }

    /**
     * The microphone: a 440 Hz tone, handed out no faster than real time (a blocking read waits
     * until the samples would have been recorded).
     */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource
    {
        private final int sampleRate;
        private final int channels;
        private long start = 0;
        private long delivered = 0;

        Microphone(int sampleRate, int channels)
        {
            this.sampleRate = sampleRate;
            this.channels = Math.max(1, channels);
        }

        private short sample(long index)
        {
            return (short) (8000 * Math.sin(2 * Math.PI * 440 * index / sampleRate));
        }

        private int frames(int values, boolean blocking)
        {
            int frames = values / channels;
            if (start == 0)
            {
                start = System.nanoTime();
            }
            if (blocking)
            {
                long due = start + (delivered + frames) * 1000000000L / sampleRate;
                long wait = due - System.nanoTime();
                try
                {
                    if (wait > 0)
                    {
                        Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                    }
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            return frames;
        }

        @Override
        public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking)
        {
            int frames = frames(size, blocking);
            int i = offset;
            for (int f = 0; f < frames; f++)
            {
                short value = sample(delivered++);
                for (int c = 0; c < channels; c++)
                {
                    data[i++] = value;
                }
            }
            return frames * channels;
        }

        @Override
        public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking)
        {
            int frames = frames(size / 2, blocking);
            int i = offset;
            for (int f = 0; f < frames; f++)
            {
                short value = sample(delivered++);
                for (int c = 0; c < channels; c++)
                {
                    data[i++] = (byte) value;
                    data[i++] = (byte) (value >> 8);
                }
            }
            return frames * channels * 2;
        }

        @Override
        public synchronized int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking)
        {
            int frames = frames(size / 2, blocking);
            ByteBuffer target = buffer.duplicate().order(ByteOrder.nativeOrder());
            for (int f = 0; f < frames; f++)
            {
                short value = sample(delivered++);
                for (int c = 0; c < channels; c++)
                {
                    target.putShort(value);
                }
            }
            return frames * channels * 2;
        }
    }
}
