package unnamed;

import android.opengl.EGLContext;

/**
 * What the on-screen view hands the capture worker with INIT_WINDOW_SURFACE: the view's render
 * thread and its EGL context, which the worker shares its texture with. Both are null in the
 * empty message, where the worker draws into the encoder only.
 */
public class InitMessage
{
    private ThreadLogger renderThread;
    private EGLContext eglContext;

    public InitMessage()
    {
        this(null, null);
    }

    public InitMessage(final ThreadLogger renderThread, final EGLContext eglContext)
    {
        this.renderThread = renderThread;
        this.eglContext = eglContext;
    }

    public ThreadLogger getRenderThread()
    {
        return renderThread;
    }

    public EGLContext getEglContext()
    {
        return eglContext;
    }
}
