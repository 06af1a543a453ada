/*
 * A SurfaceView placed inside a FrameLayout that forwards its surface to a render thread's
 * ThreadLogger. It registers itself as holder callback when attached to a window. Each
 * surfaceChanged sends ACTIVITY_CREATE_SURFACE with the holder, and surfaceDestroyed sends the
 * same command without one. resize scales the view on the UI thread, while show and hide do
 * nothing.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class PreviewSurfaceView extends SurfaceView implements SurfaceHolder.Callback, VideoPreview {

    private Activity activity;
    private ThreadLogger renderThread;
    private FrameLayout container;

    public PreviewSurfaceView(FrameLayout container, ThreadLogger renderThread, Activity activity) {
        super(container.getContext());
        this.container = container;
        this.activity = activity;
        this.renderThread = renderThread;
    }

    @Override
    public void show() {

    }

    /**
     * Scales by container width over baseWidth and centers the view. Example: container 1080,
     * baseWidth 720 gives f = 1.5, so 640x480 becomes 960x720.
     */
    public void resize(final int baseWidth, final int width, final int height) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        float f = ((float) container.getWidth()) / baseWidth;
                        setLayoutParams(new FrameLayout.LayoutParams((int) (width * f), (int) (height * f), Gravity.CENTER));
                    } catch (Exception e) {
                        ErrorLogger.logError("SurfaceViewEx", "resize2", e);
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError("SurfaceViewEx", "resize", e);
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void releasePreview() {
        // After this, resize fails on the null activity and only logs the error.
        container = null;
        activity = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Registering on attach means surface events arrive only once the view is in a window.
            getHolder().addCallback(this);
        } catch (Exception e) {
            ErrorLogger.logError("SurfaceViewEx", "onAttachedToWindow", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            if (renderThread != null) {
                // Runs on every size or format change, not just the first, so the renderer may
                // receive the same holder more than once.
                renderThread.logEvent("SurfaceViewEx", ServiceRenderer.RenderCommand.ACTIVITY_CREATE_SURFACE, new Object[]{holder});
            }
        } catch (Exception e) {
            ErrorLogger.logError("SurfaceViewEx", "surfaceChanged", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (renderThread != null) {
                // Reuses the create command with no holder, which the renderer stores as a null
                // holder. The render thread is then dropped, so later surface events send nothing.
                renderThread.logEvent("SurfaceViewEx", ServiceRenderer.RenderCommand.ACTIVITY_CREATE_SURFACE, new Object[0]);
            }
            renderThread = null;
        } catch (Exception e) {
            ErrorLogger.logError("SurfaceViewEx", "surfaceChanged", e);
        }
    }
}
