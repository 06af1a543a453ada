// Stand-in for the analytics service's tracker that Analytics sets up and sends hits with.
// Nothing leaves the device: a sent hit is written to the system log.
package unnamed;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenResolution(int width, int height) {
    }

    public void setAppName(String value) {
    }

    public void setAppVersion(String value) {
    }

    public void setAppId(String value) {
    }

    public void setClientId(String value) {
    }

    public void setLanguage(String value) {
    }

    public void setCountry(String value) {
    }

    public void enableExceptionReporting(boolean on) {
    }

    public void enableAdvertisingIdCollection(boolean on) {
    }

    public void enableAutoActivityTracking(boolean on) {
    }

    public void setScreenName(String screen) {
        screenName = screen;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " " + screenName + " " + hit);
    }
}
