package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Error texts and reports to the developer: an analytics hit per new error, an e-mail on request.
 */
public class DiagnosticReport {
    // the tail of the saved log that goes into a report
    private static final int MAX_LOG = 100000;

    /**
     * The error arguments ({source, description, Throwable}, any of them may be missing or null)
     * as one line, e.g. "Publisher connection error java.io.IOException: timeout".
     */
    public static String formatMessage(Object[] arguments) {
        StringBuilder sb = new StringBuilder();
        if (arguments != null) {
            for (Object arg : arguments) {
                if (arg != null) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(String.valueOf(arg).trim());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Sends the error as an analytics hit unless it equals the last one sent (CORE_LAST_ERROR);
     * force sends it anyway.
     */
    public static void sendErrorOnce(Context context, Object[] data, boolean force) {
        try {
            String text = formatMessage(data);
            PrefStore prefs = CoreApplication.getPrefs();
            if (!force && text.equals(prefs.getString(PrefKey.CORE_LAST_ERROR))) {
                return;
            }
            prefs.putString(PrefKey.CORE_LAST_ERROR, text);
            Analytics.sendHit("ERROR", text, Long.MIN_VALUE);
        } catch (Exception e) {
            ErrorLogger.logError("DiagnosticReport", "sendErrorOnce", e);
        }
    }

    /**
     * Opens an e-mail to support_email with the text, the build info when withInfo, and the
     * saved log when withLog; newTask is needed when context is not an activity.
     */
    public static void sendReport(Context context, String text, boolean withInfo, boolean withLog, boolean newTask) {
        try {
            StringBuilder body = new StringBuilder(text);
            if (withInfo) {
                body.append("\n\n").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append("\n").append(Util.getBuildInfo());
            }
            if (withLog) {
                body.append("\n\n").append(readLog());
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(Resources2.Strings.support_email)});
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(Resources2.Strings.app_name) + " " + CoreApplication.getAppVersion());
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            Intent chooser = Intent.createChooser(intent, context.getString(Resources2.Strings.send_developer));
            if (newTask || !(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        } catch (Exception e) {
            ErrorLogger.logError("DiagnosticReport", "sendReport", e);
        }
    }

    // the last MAX_LOG bytes of the file DebugLogSaver writes, or "" without one
    private static String readLog() {
        try {
            File file = DebugLogSaver.getLogFile();
            if (!file.exists()) {
                return "";
            }
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                long start = Math.max(0, in.length() - MAX_LOG);
                byte[] data = new byte[(int) (in.length() - start)];
                in.seek(start);
                in.readFully(data);
                return new String(data, "UTF-8");
            }
        } catch (Exception e) {
            ErrorLogger.logError("DiagnosticReport", "readLog", e);
            return "";
        }
    }
}
