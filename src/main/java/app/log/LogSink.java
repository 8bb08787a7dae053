package app.log;

/**
 * Contract behind Logger's static methods; LoggerImpl is the instance Logger starts with.
 */
public interface LogSink {

    /**
     * Adds a {@link LogAdapter} that receives the logged messages.
     */
    void addAdapter(LogAdapter adapter);

    /**
     * Prints the given string as indented json if it is a json object or array,
     * otherwise logs "Invalid Json".
     * @param json json content
     */
    void printJson(String json);

    void printObject(Object object);

    void error(Throwable throwable, String message, Object... args);

}
