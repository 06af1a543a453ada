/*
 * Static helpers that wrap GradientDrawable instances in a TintedDrawable and send tint calls to
 * that wrapper through Tintable; hotspot calls always go straight to the platform.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Tint calls on wrapped drawables go to their Tintable methods; all other drawables use the platform
 * Drawable methods directly.
 */
class DrawableCompat {
    /**
     * Only a GradientDrawable is wrapped. Any other drawable, or null, comes back unchanged, so
     * callers must keep the returned value for the tint helpers to reach the wrapper.
     */
    public static Drawable wrap(Drawable drawable) {
        if (drawable instanceof GradientDrawable) {
            drawable = new TintedDrawable(drawable);
        }
        return drawable;
    }

    public static void setHotspot(Drawable drawable, float x, float y) {
        drawable.setHotspot(x, y);
    }

    /**
     * Branches on the wrapper class, so a Tintable that is not a TintedDrawable still gets the
     * platform call.
     */
    public static void setTint(Drawable drawable, int tint) {
        if (drawable instanceof TintedDrawable) {
            ((Tintable) drawable).setTint(tint);
        }
        else {
            drawable.setTint(tint);
        }
    }

    public static void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
        drawable.setHotspotBounds(left, top, right, bottom);
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        if (drawable instanceof TintedDrawable) {
            ((Tintable) drawable).setTintList(tint);
            return;
        }
        drawable.setTintList(tint);
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode mode) {
        if (drawable instanceof TintedDrawable) {
            ((Tintable) drawable).setTintMode(mode);
            return;
        }
        drawable.setTintMode(mode);
    }
}
