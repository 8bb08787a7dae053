package app.log;

/**
 * Hands every message to its printer.
 */
public class LogDispatcher {

    public final Printer printer;

    public LogDispatcher(Printer printer) {
        this.printer = Utils.checkNotNull(printer);
    }

    public void log(int priority, String tag, String message) {
        printer.log(priority, tag, message);
    }
}
