// Stand-in for the analytics service's tracker (obfuscated name dn) that Analytics sets up and
// sends hits with. Nothing leaves the device: a sent hit is written to the system log.
package unnamed;

import android.util.Log;

import java.util.Map;

public class dn {
    private final String trackingId;
    private String screenName;

    public dn(String trackingId) {
        this.trackingId = trackingId;
    }

    // screen resolution
    public void a(int width, int height) {
    }

    // app name, app version, app id, client id, language, country
    public void e(String value) {
    }

    public void g(String value) {
    }

    public void f(String value) {
    }

    public void d(String value) {
    }

    public void c(String value) {
    }

    public void b(String value) {
    }

    // exception reporting, advertising id collection, auto activity tracking
    public void a(boolean on) {
    }

    public void c(boolean on) {
    }

    public void b(boolean on) {
    }

    public void a(String screen) {
        screenName = screen;
    }

    public void a(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " " + screenName + " " + hit);
    }
}
