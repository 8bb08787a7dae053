package app.log;

/**
 * Receives the messages LoggerImpl formats; each adapter decides what it prints.
 */
public interface LogAdapter {

    default boolean isLoggable(int priority, String tag) {
        return true;
    }

    void log(int priority, String tag, String message);
}
