// Stand-in for the analytics service's entry class that Analytics calls: gives the tracker for an
// id. The real service is not available here; hits go to the system log.
package unnamed;

import android.content.Context;

public class AnalyticsService {
    public static AnalyticsService getInstance(Context context) {
        return new AnalyticsService();
    }

    // hits are logged at once here
    public void setLocalDispatchPeriod(int seconds) {
    }

    // the tracker of a property id
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
