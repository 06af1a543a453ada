// Stand-in for the analytics service's entry class (obfuscated name dj) that Analytics calls:
// gives the tracker for an id. The real service is not available here; hits go to the system log.
package unnamed;

import android.content.Context;

public class dj {
    public static dj a(Context context) {
        return new dj();
    }

    // local dispatch period in seconds (hits are logged at once here)
    public void a(int seconds) {
    }

    // the tracker of a property id
    public dn a_10(String trackingId) {
        return new dn(trackingId);
    }
}
