package unnamed;

public class YuvFrame implements OverlayImage {
    public byte[] data;
    public int width;
    public int height;

    /**
     * Keeps the array by reference, so later writes to it show through.
     */
    public YuvFrame(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    @Override
    public float getWidth() {
        return (float) width;
    }
}
