/*
 * Holds a byte array with a width and a left value as an OverlayImage, reporting the width as a
 * float.
 */
package unnamed;

public class YuvFrame implements OverlayImage {
    public byte[] data;
    public int width;
    public int left;

    public YuvFrame(byte[] data, int width, int left) {
        this.data = data;
        this.width = width;
        this.left = left;
    }

    @Override
    public float getWidth() {
        return width;
    }
}
