package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;

/**
 * While running, copies the app's system log lines (logcat) into a file in the app's files
 * folder; the file is kept after stop and sent with a report.
 */
public class DebugLogSaver {
    private static final long MAX_SIZE = 1024 * 1024;
    private static volatile Process process = null;

    public static File getLogFile() throws Exception {
        return new File(CoreApplication.getInstance().getFilesDir(), "debug_log.txt");
    }

    public static synchronized void start() {
        if (process != null) {
            return;
        }
        try {
            final File file = getLogFile();
            final Process p = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
            process = p;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // a file grown past 1 MB starts again
                    try (Writer out = new FileWriter(file, file.length() < MAX_SIZE)) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            out.write(line + "\n");
                            out.flush();
                        }
                    } catch (Exception e) {
                        // stop destroys the process, which ends the reading
                        if (process == p) {
                            ErrorLogger.logError("DebugLogSaver", "run", e);
                        }
                    }
                }
            }, "DebugLogSaver").start();
        } catch (Exception e) {
            ErrorLogger.logError("DebugLogSaver", "start", e);
        }
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
