// Stands in for the RTMP client library: a byte buffer that can grow as it is written.
package unnamed;

import java.nio.ByteBuffer;

public class AutoBuffer {
    private ByteBuffer buf;
    private boolean autoExpand;

    private AutoBuffer(ByteBuffer buf) {
        this.buf = buf;
    }

    public static AutoBuffer allocate(int capacity) {
        return new AutoBuffer(ByteBuffer.allocate(capacity));
    }

    /** Wraps the array: position 0, limit its length. */
    public static AutoBuffer wrap(byte[] data) {
        return new AutoBuffer(ByteBuffer.wrap(data));
    }

    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
    }

    public void flip() {
        buf.flip();
    }

    public int limit() {
        return buf.limit();
    }

    public int position() {
        return buf.position();
    }

    public void putBytes(byte[] data) {
        ensure(data.length).put(data);
    }

    public void putByte(byte b) {
        ensure(1).put(b);
    }

    void putShort(int v) {
        ensure(2).putShort((short) v);
    }

    void putInt(int v) {
        ensure(4).putInt(v);
    }

    void putDouble(double v) {
        ensure(8).putDouble(v);
    }

    /** The bytes from position to limit, the buffer left as it was. */
    byte[] toByteArray() {
        ByteBuffer d = buf.duplicate();
        byte[] out = new byte[d.remaining()];
        d.get(out);
        return out;
    }

    // Without auto-expand a put past the limit throws BufferOverflowException.
    private ByteBuffer ensure(int n) {
        if (autoExpand && buf.remaining() < n) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(buf.capacity() * 2, buf.position() + n));
            buf.flip();
            bigger.put(buf);
            buf = bigger;
        }
        return buf;
    }
}
