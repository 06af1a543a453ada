// Stands in for the RTMP client library: AMF0 values to and from Java objects.
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AmfSerializer {
    /** null, Number, Boolean, String, Map (object), List or Object[] (strict array). */
    public void serialize(AmfWriter out, Object value) {
        if (value == null) {
            out.writeNull();
        } else if (value instanceof Number) {
            out.writeNumber(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            out.writeBoolean((Boolean) value);
        } else if (value instanceof String) {
            out.writeString((String) value);
        } else if (value instanceof Map) {
            out.writeObject((Map<?, ?>) value, this);
        } else if (value instanceof List) {
            out.writeArray((List<?>) value, this);
        } else if (value instanceof Object[]) {
            out.writeArray(Arrays.asList((Object[]) value), this);
        } else {
            throw new IllegalArgumentException("No AMF0 form for " + value.getClass().getName());
        }
    }

    /**
     * Reads one value. Whole numbers that fit an int come back as Integer, other numbers as
     * Double; objects and ECMA arrays as PropertyMap, strict arrays as Object[].
     */
    static Object deserialize(ByteBuffer in) {
        int marker = in.get() & 0xff;
        switch (marker) {
            case 0x00:
                double d = in.getDouble();
                if (d == (int) d) {
                    return (int) d;
                }
                return d;
            case 0x01:
                return in.get() != 0;
            case 0x02:
                return readUtf(in, in.getShort() & 0xffff);
            case 0x0C:
                return readUtf(in, in.getInt());
            case 0x03:
                return readProperties(in);
            case 0x08:
                in.getInt();
                return readProperties(in);
            case 0x05:
            case 0x06:
                return null;
            case 0x0A:
                Object[] items = new Object[in.getInt()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = deserialize(in);
                }
                return items;
            default:
                // AMF0 also defines markers such as reference (0x07), date (0x0B) and typed object
                // (0x10); this stub reads none of them and throws instead, and since
                // RtmpClient.dispatch calls deserialize outside its try, such a reply ends the
                // reader thread and closes the connection.
                throw new IllegalArgumentException("Unsupported AMF0 marker " + marker);
        }
    }

    private static PropertyMap readProperties(ByteBuffer in) {
        PropertyMap map = new PropertyMap();
        while (true) {
            String key = readUtf(in, in.getShort() & 0xffff);
            if (key.isEmpty() && in.get(in.position()) == 0x09) {
                in.get();
                return map;
            }
            map.put(key, deserialize(in));
        }
    }

    private static String readUtf(ByteBuffer in, int length) {
        byte[] bytes = new byte[length];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
