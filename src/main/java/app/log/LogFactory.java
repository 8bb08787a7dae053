package app.log;

/**
 * Builds the dispatcher a ForwardingLogger writes through; it prints to Android's log.
 */
public final class LogFactory {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        public LogDispatcher build() {
            return new LogDispatcher(new AndroidLogPrinter());
        }
    }
}
