package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

// EGL window surface over a Surface (here the encoder's input surface)
public class EglWindow
{
    private EglDisplay display;
    private Surface surface;
    private EGLSurface eglSurface;
    // whether release also releases the Surface itself
    private boolean releaseSurface;

    public EglWindow(final EglDisplay display, final Surface surface, final boolean releaseSurface)
    {
        this.display = display;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = display.createWindowSurface(surface);
    }

    public void makeCurrent()
    {
        display.makeCurrent(eglSurface);
    }

    public boolean swapBuffers()
    {
        return display.swapBuffers(eglSurface);
    }

    public void setPresentationTime(final long nsecs)
    {
        display.setPresentationTime(eglSurface, nsecs);
    }

    public void release()
    {
        display.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        if (releaseSurface && surface != null)
        {
            surface.release();
        }
        surface = null;
    }
}
