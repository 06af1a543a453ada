/*
 * Rendered overlay item; VideoStamp uses its width to place following text.
 */
package unnamed;

public interface OverlayImage
{
  public float getWidth();
}
