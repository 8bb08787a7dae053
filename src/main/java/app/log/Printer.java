package app.log;

/**
 * Writes one finished log line somewhere.
 */
public interface Printer {

    void log(int priority, String tag, String message);
}
