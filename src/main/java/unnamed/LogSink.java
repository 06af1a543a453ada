/*
 * Contract for a log destination: a level check, a plain message, and a message formatted from
 * parameters.
 */
package unnamed;

public interface LogSink {
    boolean isEnabled(Logger.Level level);
    void log(String tag, Logger.Level level, Throwable throwable, String msg);
    void logFormat(String tag, Logger.Level level, Throwable throwable, String msgFormat, Object... params);
}
