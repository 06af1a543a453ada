// Stands in for the RTMP client library: AMF0 encoder writing into an AutoBuffer.
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class AmfWriter {
    private final AutoBuffer out;

    public AmfWriter(AutoBuffer out) {
        this.out = out;
    }

    void writeNumber(double value) {
        out.putByte((byte) 0x00);
        out.putDouble(value);
    }

    void writeBoolean(boolean value) {
        out.putByte((byte) 0x01);
        out.putByte((byte) (value ? 1 : 0));
    }

    /** String (0x02, 16-bit length), or long string (0x0C, 32-bit length) past 65535 bytes. */
    public void writeString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0xFFFF) {
            out.putByte((byte) 0x0C);
            out.putInt(bytes.length);
        } else {
            out.putByte((byte) 0x02);
            out.putShort(bytes.length);
        }
        out.putBytes(bytes);
    }

    void writeNull() {
        out.putByte((byte) 0x05);
    }

    /** Anonymous object (0x03). */
    void writeObject(Map<?, ?> map, AmfSerializer serializer) {
        out.putByte((byte) 0x03);
        writeProperties(map, serializer);
    }

    /** ECMA array (0x08), as onMetaData carries its properties. */
    public void writeMap(Map<?, ?> map, AmfSerializer serializer) {
        out.putByte((byte) 0x08);
        out.putInt(map.size());
        writeProperties(map, serializer);
    }

    /** Strict array (0x0A). */
    void writeArray(List<?> list, AmfSerializer serializer) {
        out.putByte((byte) 0x0A);
        out.putInt(list.size());
        for (Object item : list) {
            serializer.serialize(this, item);
        }
    }

    // Each key is a 16-bit length and UTF-8 bytes without marker; an empty key and 0x09 end the list.
    private void writeProperties(Map<?, ?> map, AmfSerializer serializer) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            byte[] key = String.valueOf(e.getKey()).getBytes(StandardCharsets.UTF_8);
            out.putShort(key.length);
            out.putBytes(key);
            serializer.serialize(this, e.getValue());
        }
        out.putBytes(new byte[] {0, 0, 0x09});
    }
}
