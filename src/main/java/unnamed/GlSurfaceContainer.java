/*
 * Places an EglRenderView at the back of a parent layout and keeps what it needs to replace it:
 * the activity for UI-thread work, the parent, the layout params and both listeners. The view
 * calls recreateRender when its surface setup fails, and that swaps in a fresh view at most twice.
 * releasePreview clears the parent and releases the view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// тут мы создаем GL view и помещаем его в контейнер
public class GlSurfaceContainer implements VideoPreview
{
    private EglRenderView glView = null;
    private Activity activity;
    private ThreadLogger errorListener;
    private ThreadLogger listener;
    /**
     * Lets the Runnable in recreateRender refer to this container, since this there would mean the
     * Runnable.
     */
    private GlSurfaceContainer self;
    private ViewGroup parent;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Rebuilds done so far, capped at two.
     */
    private int restartCount = 0;

    public GlSurfaceContainer(final Activity activityIn, final ViewGroup parentIn, final Context context,
                              final FrameLayout.LayoutParams layoutParams,
                              final ThreadLogger errorListener, final ThreadLogger listener) throws InterruptedException
    {
        this.activity = activityIn;
        this.parent = parentIn;
        this.layoutParams = layoutParams;
        this.errorListener = errorListener;
        this.listener = listener;
        this.self = this;

        glView = new EglRenderView(context, self, listener, errorListener);
        if (parentIn != null)
        {
            // Index 0 puts the GL view behind any children the parent already has.
            parentIn.addView(glView, 0, layoutParams);
        }
    }

    @Override
    public void show()
    {
    }

    // пересоздание отрисовщика, не более двух раз
    public boolean recreateRender()
    {
        if (restartCount >= 2)
        {
            return false;
        }

        try
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked again on the UI thread because restartCount only rises there, so two
                    // calls made before either runnable runs would both pass the first check.
                    if (restartCount < 2)
                    {
                        try
                        {
                            restartCount++;
                            // The old view is released and taken out before the new one replaces it.
                            glView.release();
                            if (parent != null)
                            {
                                parent.removeView(glView);
                            }
                            // The released view still supplies the context, and the container
                            // passes itself so the new view can ask for another rebuild.
                            glView = new EglRenderView(glView.getContext(), self, listener, errorListener);
                            if (parent != null)
                            {
                                parent.addView(glView, 0, layoutParams);
                            }
                        }
                        catch (Exception ex)
                        {
                            ErrorLogger.logError("GLSurfaceViewEx", "recreateRender2", ex);
                        }
                    }
                }
            });
        }
        catch (Exception ex)
        {
            ErrorLogger.logError("GLSurfaceViewEx", "recreateRender", ex);
        }

        // True means a rebuild was queued, not that it succeeded.
        return true;
    }

    @Override
    public void hide()
    {
    }

    @Override
    public void releasePreview()
    {
        // убираем сам контент
        try
        {
            if (parent != null)
            {
                // Removes every child of the parent, not only the GL view.
                parent.removeAllViews();
            }

            // убираем контекст OpenGL
            if (glView != null)
            {
                glView.release();
                glView = null;
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.logError("GLSurfaceViewEx", "destroy surface", ex);
        }
    }
}
