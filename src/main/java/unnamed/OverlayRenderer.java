/*
 * Draws text images into frame bytes; prepare first, release last.
 */
package unnamed;

public interface OverlayRenderer
{
  boolean prepare(float pHeightPart, int pW, int pH);
  OverlayImage createText(final String pText, float pLeft);
  void drawOverlay(byte[] data, OverlayImage pImage);
  void release();
}
