package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.vellevia.camlib.ui.debug.DebugActivity;

public class DebugGestureHandler {
    /**
     * Static, so taps from every caller share one count.
     */
    private static int tapCount = 0;
    private static boolean volumeUpHeld = false;
    private static long lastTapTime = 0L;

    public static void onVolumeUpDown(int keyCode)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { volumeUpHeld = true; }
    }

    // Opens the debug screen after quick repeated taps (more of them, with volume up held, when debug is off)
    public static boolean onTouchEvent(Context context, MotionEvent event)
    {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A tap counts only within 1 s (1e9 ns) of the previous one; a slower tap starts
                // a new count.
                if (System.nanoTime() - lastTapTime < 1000000000L) {
                    tapCount++;
                    boolean inDebug = CoreApplication.getPrefs().getBoolean(PrefKey.CORE_DEBUG);
                    // With debug on, the second quick tap opens the screen. With debug off, it
                    // takes the tenth while volume up is held, and debug is switched on.
                    if ((tapCount >= 2 && inDebug) || (tapCount >= 10 && volumeUpHeld && !inDebug)) {
                        if (!inDebug) {
                            CoreApplication.getPrefs().putBoolean(PrefKey.CORE_DEBUG, true);
                        }
                        tapCount = 0;
                        context.startActivity(new Intent(context, DebugActivity.class));
                        return true;
                    }
                } else {
                    tapCount = 1;
                }
                // Updated on every down event, so the 1 s window is between consecutive taps.
                lastTapTime = System.nanoTime();
            }
        } catch (Exception e) {
            ErrorLogger.logError("Debug", "onTouchEvent", e);
        }
        return false;
    }

    /**
     * keyCode is ignored; any call clears the held flag.
     */
    public static void onVolumeUpReleased(int keyCode)
    {
        volumeUpHeld = false;
    }
}
