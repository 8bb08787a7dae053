package app.log;

/**
 * Static entry point that forwards to a shared {@link LogSink}.
 */
public final class Logger {

    /**
     * Public and mutable, so the shared sink can be replaced; static calls use whichever instance
     * is set at call time.
     */
    public static LogSink impl = new LoggerImpl();

    /**
     * @see LoggerImpl#addAdapter(LogAdapter)
     */
    public static void addAdapter(LogAdapter adapter) {
        impl.addAdapter(Utils.checkNotNull(adapter));
    }

    /**
     * @see LoggerImpl#printJson(String)
     */
    public static void printJson(String json) {
        impl.printJson(json);
    }

    /**
     * Prints any value at debug level.
     */
    public static void log(Object message) {
        impl.printObject(message);
    }

    /**
     * Prints a Throwable with its stack trace, any other value as text, at error level.
     */
    public static void logError(Object error) {
        if (error instanceof Throwable) {
            impl.error((Throwable) error, "");
        } else {
            impl.error(null, Utils.toString(error));
        }
    }

}
