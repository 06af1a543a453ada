// Stands in for the RTMP client library: a decoded AMF0 object or ECMA array.
package unnamed;

import java.util.LinkedHashMap;

public class PropertyMap extends LinkedHashMap<String, Object> {
}
