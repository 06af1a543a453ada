package unnamed;

/**
 * Holds the logger name and adds level shortcuts. All of them route to log(Level, Throwable, msg,
 * params) from Logger, with a null throwable for warn, logError, debug and info.
 */
public abstract class AbstractLogger implements Logger {
    private final String name;

    public AbstractLogger(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void warn(String msg, Object... params) {
        log(Logger.Level.WARN, null, msg, params);
    }

    @Override
    public void error(Throwable e, String msg, Object... params) {
        log(Logger.Level.ERROR, e, msg, params);
    }

    @Override
    public void logError(String msg, Object... params) {
        log(Logger.Level.ERROR, null, msg, params);
    }

    @Override
    public void debug(String msg, Object... params) {
        log(Logger.Level.DEBUG, null, msg, params);
    }

    @Override
    public void info(String msg, Object... params) {
        log(Logger.Level.INFO, null, msg, params);
    }

    @Override
    public void error(String msg, Throwable e) {
        log(Logger.Level.ERROR, e, msg);
    }
}
