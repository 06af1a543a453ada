package unnamed;

import android.util.Log;

/**
 * Static logging of the app's messages and errors to the system log (which DebugLogSaver saves
 * while it runs).
 */
public class ErrorLogger {

    public static void logError(String tag, String text) {
        logError(tag, text, null);
    }

    public static void logError(String tag, String text, Throwable e) {
        Log.e(tag, text, e);
    }

    // same as logError, kept for the short call form
    public static void e(String tag, String text, Throwable e) {
        logError(tag, text, e);
    }

    // a failure that stops the work of its caller
    public static void logCritical(String tag, String text) {
        logCritical(tag, text, null);
    }

    public static void logCritical(String tag, String text, Throwable e) {
        Log.e(tag, "CRITICAL " + text, e);
    }

    public static void logMessage(String tag, String text) {
        Log.i(tag, text);
    }

    // empties the system log buffer (what the logcat screen shows)
    public static void clearLogcat() {
        try {
            Runtime.getRuntime().exec(new String[]{"logcat", "-c"}).waitFor();
        } catch (Exception e) {
            logError("ErrorLogger", "clearLogcat", e);
        }
    }
}
