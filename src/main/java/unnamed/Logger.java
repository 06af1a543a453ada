package unnamed;

/**
 * A named logger; messages take "{}" placeholders filled from params in order.
 */
public interface Logger {
    enum Level {
        DEBUG,
        INFO,
        WARN,
        ERROR,
    }

    String getName();

    void debug(String msg, Object... params);

    void info(String msg, Object... params);

    void warn(String msg, Object... params);

    void error(String msg, Throwable e);

    void error(Throwable e, String msg, Object... params);

    void logError(String msg, Object... params);

    void log(Level level, Throwable e, String msg, Object... params);
}
