/*
 * Wraps another Drawable, forwarding drawing, sizing, state and other calls to it, and adds
 * tinting by turning the tint list and mode into a color filter for the current state. It
 * registers as the wrapped drawable's callback, so invalidate and schedule requests from it are
 * raised again on this wrapper. The last applied color and mode are cached, so the filter is set
 * again only when the state's color or the mode changes.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

class TintedDrawable extends Drawable implements Drawable.Callback, Tintable {

    /**
     * Used until setTintMode changes it; SRC_IN keeps the wrapped drawable's alpha and replaces
     * its color with the tint.
     */
    static final Mode DEFAULT_TINT_MODE = Mode.SRC_IN;

    private boolean hasAppliedTint;
    private ColorStateList tintList;
    private Mode tintMode = DEFAULT_TINT_MODE;

    private int lastTintColor;
    private Mode lastTintMode;

    /**
     * Must be non-null for nearly every forwarded method, since they dereference it without
     * checks.
     */
    Drawable wrappedDrawable;

    TintedDrawable(Drawable wrapped) {
        setDrawable(wrapped);
    }

    /**
     * Returns true only when a new filter was set; with no tint list or mode it changes nothing.
     * Example: a list with a gray default and red when pressed gives red for a pressed state, and
     * a second call with that state returns false.
     */
    private boolean applyTint(int[] state) {

        if(tintList != null && tintMode != null) {
            final int color = tintList.getColorForState(state, tintList.getDefaultColor());
            final Mode mode = tintMode;
            if(!hasAppliedTint || color != lastTintColor || mode != lastTintMode) {
                // Drawable's base setColorFilter(int, Mode) builds a PorterDuffColorFilter and
                // passes it to setColorFilter(ColorFilter), which here goes to the wrapped
                // drawable.
                setColorFilter(color, mode);
                lastTintColor = color;
                lastTintMode = mode;
                hasAppliedTint = true;
                return true;
            }
        }
        return false;
    }

    public void setDrawable(Drawable drawable) {
        // The old drawable is detached so it stops invalidating this wrapper.
        if(wrappedDrawable != null) {
            wrappedDrawable.setCallback(null);
        }

        wrappedDrawable = drawable;

        if(drawable != null) {
            drawable.setCallback(this);
        }

        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        wrappedDrawable.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return wrappedDrawable.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        return wrappedDrawable.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrappedDrawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrappedDrawable.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    @Override
    public boolean getPadding(Rect rect) {
        return wrappedDrawable.getPadding(rect);
    }

    @Override
    public int[] getState() {
        return wrappedDrawable.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return wrappedDrawable.getTransparentRegion();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        // Reports stateful when the tint list is, even if the wrapped drawable is not, so state
        // changes reach setState and the tint follows them.
        return (tintList != null && tintList.isStateful()) || wrappedDrawable.isStateful();
    }

    @Override
    public Drawable mutate() {
        final Drawable wrapped = wrappedDrawable;
        final Drawable mutable = wrapped.mutate();
        // mutate may return the same instance; only a new copy is swapped in, and this wrapper is
        // still returned to callers.
        if(mutable != wrapped) {
            setDrawable(mutable);
        }
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        wrappedDrawable.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        return wrappedDrawable.setLevel(level);
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        scheduleSelf(runnable, when);
    }

    @Override
    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrappedDrawable.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        wrappedDrawable.setColorFilter(filter);
    }

    @Override
    public void setDither(boolean dither) {
        wrappedDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrappedDrawable.setFilterBitmap(filter);
    }

    @Override
    public boolean setState(int[] stateSet) {
        boolean changed = wrappedDrawable.setState(stateSet);
        // applyTint is the first operand, so it runs even when the wrapped state already changed.
        return applyTint(stateSet) || changed;
    }

    @Override
    public void setTint(int color) {
        setTintList(ColorStateList.valueOf(color));
    }

    @Override
    public void setTintList(ColorStateList colorStateList) {
        tintList = colorStateList;
        // Uses the wrapped drawable's state, since getState forwards to it.
        applyTint(getState());
    }

    @Override
    public void setTintMode(Mode mode) {
        tintMode = mode;
        applyTint(getState());
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The non-short-circuit | makes sure both the wrapper and the wrapped drawable get the new
        // visibility.
        return super.setVisible(visible, restart) | wrappedDrawable.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        unscheduleSelf(runnable);
    }
}
