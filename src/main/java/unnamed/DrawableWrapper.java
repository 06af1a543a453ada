/*
 * Tinted drawable wrapper that passes jumpToCurrentState on to the drawable it wraps.
 */
package unnamed;

import android.graphics.drawable.Drawable;

class DrawableWrapper extends TintedDrawable
  {
  DrawableWrapper(Drawable drawable)
    {
    super(drawable);
    }

  @Override
  public void jumpToCurrentState()
    {
    wrappedDrawable.jumpToCurrentState();
    }
  }
