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

}
