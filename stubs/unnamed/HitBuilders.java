// Stand-in for the analytics service's hit builders (obfuscated name dk); dk.a is the event hit
// builder that Analytics.sendHit fills: category, action, label, value.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class dk {
    public static class a {
        private final Map<String, String> hit = new HashMap<String, String>();

        public a a(String category) {
            hit.put("category", category);
            return this;
        }

        public a b(String action) {
            hit.put("action", action);
            return this;
        }

        public a c(String label) {
            hit.put("label", label);
            return this;
        }

        public a a(long value) {
            hit.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }
}
