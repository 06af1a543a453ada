/*
 * getLogger returns an AbstractLogger named after the class's simple name, and every call goes
 * through the one shared sink: the level check runs first, then the "{}" placeholders are filled
 * from params, then the line is written to the Android log at the matching priority.
 */
package unnamed;

import android.util.Log;

/**
 * Loggers named after a class, writing to the system log; DEBUG lines only in debug mode.
 */
public class ClassLoggers {
    private static final LogSink sink = new LogSink() {
        @Override
        public boolean isEnabled(Logger.Level level) {
            // Only DEBUG depends on debug mode; every other level passes.
            return level != Logger.Level.DEBUG || CoreApplication.isDebugMode();
        }

        @Override
        public void log(String tag, Logger.Level level, Throwable throwable, String msg) {
            switch (level) {
                case DEBUG: Log.d(tag, msg, throwable); break;
                case INFO: Log.i(tag, msg, throwable); break;
                case WARN: Log.w(tag, msg, throwable); break;
                // Any level other than DEBUG, INFO or WARN is logged as an error.
                default: Log.e(tag, msg, throwable); break;
            }
        }

        @Override
        public void logFormat(String tag, Logger.Level level, Throwable throwable, String msgFormat, Object... params) {
            StringBuilder sb = new StringBuilder();
            int from = 0, i = 0, at;
            // each "{}" takes the next param; params left over are not printed
            while ((at = msgFormat.indexOf("{}", from)) >= 0 && params != null && i < params.length) {
                sb.append(msgFormat, from, at).append(params[i++]);
                from = at + 2;
            }
            // The unmatched tail is kept as written. For example, "a {} b {}" with params [1]
            // gives "a 1 b {}", and null params leave the text unchanged.
            sb.append(msgFormat.substring(from));
            log(tag, level, throwable, sb.toString());
        }
    };

    public static Logger getLogger(Class<?> cls) {
        return new AbstractLogger(cls.getSimpleName()) {
            @Override
            public void log(Logger.Level level, Throwable e, String msg, Object... params) {
                // Checked before formatting, so disabled lines never build a string.
                if (sink.isEnabled(level)) {
                    sink.logFormat(getName(), level, e, msg, params);
                }
            }
        };
    }
}
