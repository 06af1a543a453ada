package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Debug helpers: an audible beep (only once enabled) and toasts from any thread.
 */
public class DebugTools {
    private static volatile boolean enabled = false;
    private static ToneGenerator tone = null;

    public static void enable() {
        enabled = true;
    }

    public static synchronized void beep() {
        if (!enabled) {
            return;
        }
        if (tone == null) {
            tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
    }

    // a toast must be shown on the UI thread, so it is posted there
    public static void showToast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    ErrorLogger.logError("DebugTools", "showToast", e);
                }
            }
        });
    }
}
