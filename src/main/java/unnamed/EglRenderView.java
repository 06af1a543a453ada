/*
 * Shows the capture worker's frames on screen and renders only on request. When its GL surface
 * changes it rebuilds its drawer and texture program, then sends the worker its render thread and
 * current EGL context. UPDATE_SURFACE messages arriving on that render thread set the texture and
 * matrices and request a draw only if they carry this view's context. Draw failures pass silently
 * for five frames in a row. A failed surface setup asks the container to rebuild the view.
 */
package unnamed;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EglRenderView extends GLSurfaceView implements GLSurfaceView.Renderer, MessageListener
{
    private GeometryDrawer drawer;
    private GlSurfaceContainer holder;
    private TextureProgram textureRenderer;

    private ThreadLogger listener;
    private ThreadLogger errorListener;
    private ThreadLogger renderThread;

    /**
     * Written by release and onMessage and read by onDrawFrame on the GL thread, hence volatile.
     */
    private volatile boolean surfaceReady = false;
    private EGLContext eglContext = null;
    /**
     * Consecutive failed draws; any successful draw resets it.
     */
    private int errorCount = 0;

    public EglRenderView(final Context context, final GlSurfaceContainer view, final ThreadLogger listener, final ThreadLogger errorListener) throws InterruptedException
    {
        super(context);

        this.holder = view;
        this.listener = listener;
        this.errorListener = errorListener;

        setEGLContextClientVersion(2);
        setRenderer(this);
        // In this mode a frame is drawn only after requestRender, which onMessage calls.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // With a null listener, as in the encoder support test, no render thread exists and
        // onDrawFrame never draws.
        if (listener != null)
        {
            // стартуем обработчик
            renderThread = new MessageThread("ActivityEGLRender", this, false).setTag(RenderCommand.UPDATE_SURFACE).createLogger();
        }
    }

    public void release()
    {
        try
        {
            // Clearing listener keeps a later onSurfaceChanged from announcing this view to the
            // worker again.
            listener = null;
            // Draws stop now; the program is freed on the GL thread, between draws.
            surfaceReady = false;
            // The program is a GL object, so it is freed on the GL thread through queueEvent.
            queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    if (textureRenderer != null)
                    {
                        textureRenderer.release();
                        textureRenderer = null;
                    }
                }
            });

            if (renderThread != null)
            {
                renderThread.end("ActivityEGLRender");
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.logError("ActivityEGLRender", "release", ex);
        }
    }

    @Override
    public void onMessage(String tag, Object messageTag, Object... params)
    {
        // params hold the texture id, the drawer matrix, the EGL context the worker shares the
        // texture with and the texture matrix, in that order. This relies on onSurfaceChanged
        // having set drawer, textureRenderer and eglContext.
        switch ((RenderCommand) messageTag)
        {
            case UPDATE_SURFACE:
                drawer.setTexture((Integer) params[0]);
                drawer.setMatrix((float[]) params[1]);
                // A message whose context differs from the one saved in onSurfaceChanged turns
                // drawing off until a matching message arrives.
                surfaceReady = eglContext.equals(params[2]);
                textureRenderer.setMatrix((float[]) params[3]);

                if (surfaceReady)
                {
                    requestRender();
                }
                break;
        }
    }

    @Override
    public void onEvent(String tag, MessageType messageTag, Object... params)
    {
        switch (messageTag)
        {
            case MSG_DEF_CRITICAL_ERROR:
                errorListener.logCritical(tag, params);
                break;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        if (renderThread != null && surfaceReady)
        {
            try
            {
                drawer.draw(textureRenderer);
                errorCount = 0;
            }
            catch (Exception ex)
            {
                // ошибка сообщается только после нескольких подряд
                try
                {
                    errorCount++;
                    // The first five failures in a row are silent; the sixth and every later one
                    // is rethrown into the catch below and reported, so counts 1 to 5 pass and
                    // count 6 reports.
                    if (errorCount > 5)
                    {
                        throw ex;
                    }
                }
                catch (Exception ex2)
                {
                    errorListener.reportError("ActivityEGLRender", "onDrawFrame", ex2);
                }

            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // Drawing pauses while the drawer and program are replaced.
        surfaceReady = false;
        try
        {
            // удаляем старые
            if (textureRenderer != null)
            {
                textureRenderer.release();
            }

            // создаем объекты отрисовки
            drawer = new GeometryDrawer(new Geometry(Geometry.GeometryType.RECTANGLE));
            textureRenderer = new TextureProgram(
                    TextureProgram.TextureTarget.TEXTURE_EXT);

            Log.i("ActivityEGLRender", " onSurfaceChanged " + width + "x" + height + " " + EGL14.eglGetCurrentContext());

            // Saved so onMessage can compare it with the context each update carries.
            eglContext = EGL14.eglGetCurrentContext();
            if (listener != null)
            {
                listener.logEvent("ActivityEGLRender",
                        CaptureWorker.WorkerCommand.INIT_WINDOW_SURFACE,
                        new InitMessage(renderThread, eglContext));
            }
        }
        catch (Exception ex)
        {
            // recreateRender returns false once two rebuilds are used up, and only then is the
            // failure reported as an error; otherwise it is only logged.
            if (!holder.recreateRender())
            {
                errorListener.reportError("ActivityEGLRender", "onSurfaceChanged", ex);
            }
            else
            {
                errorListener.logThrowable("ActivityEGLRender", "onSurfaceChanged", ex);
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        try
        {
            GlTools.saveGlInfo(gl);

            Log.i("ActivityEGLRender", "onSurfaceCreated");
        }
        catch (Exception ex)
        {
            errorListener.logThrowable("ActivityEGLRender", "onSurfaceCreated", ex);
        }
    }

    public enum RenderCommand
    {
        UPDATE_SURFACE }

}
