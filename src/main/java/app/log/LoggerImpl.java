/*
 * Turns logging calls into text and hands it to every registered adapter that accepts it.
 * printObject, printJson, error and logMessage all end in logFormatted. That method takes the
 * calling thread's pending tag, applies String.format only when arguments are given, and calls
 * logToAdapters. logToAdapters appends any stack trace and puts a placeholder in place of empty
 * text before the adapters see it.
 */
package app.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formats messages and hands them to the registered {@link LogAdapter}s.
 */
public class LoggerImpl implements LogSink {

    /**
     * Holds one tag per thread, so concurrent callers never pick up each other's tags.
     */
    public final ThreadLocal<String> tagHolder = new ThreadLocal<>();
    public final List<LogAdapter> adapters = new ArrayList<>();


    /**
     * Returns null when no tag is pending. Clearing the tag after it is read means a tag applies
     * to one message only.
     */
    public final String popTag() {
        String tag = tagHolder.get();
        if (tag != null) {
            tagHolder.remove();
        }

        return tag;
    }

    /**
     * Without arguments the text is returned as is, so a message such as "100%" is never parsed as
     * a format string.
     */
    public final String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        } else {
            return String.format(format, args);
        }
    }

    public synchronized void logToAdapters(int priority, String tag, String message, Throwable throwable) {
        // A message "x" with a throwable becomes "x : " followed by the trace, while a null
        // message becomes the trace alone.
        if (throwable != null && message != null) {
            message += " : " + Utils.getStackTraceString(throwable);
        }
        if (throwable != null && message == null) {
            message = Utils.getStackTraceString(throwable);
        }
        // After this step adapters always receive non-empty text.
        if (Utils.isEmpty(message)) {
            message = "Empty/NULL log message";
        }
        for (LogAdapter adapter : adapters) {
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, message);
            }
        }
    }

    /**
     * The message text must be non-null. The tag pop, the formatting and the dispatch run under
     * the instance lock, together with logToAdapters.
     */
    public final synchronized void logFormatted(int priority, Throwable throwable, String msg, Object... args) {
        Utils.checkNotNull(msg);
        String tag = popTag();
        String logMessage = format(msg, args);
        logToAdapters(priority, tag, logMessage, throwable);
    }

    @Override
    public void addAdapter(LogAdapter adapter) {
        adapters.add(Utils.checkNotNull(adapter));
    }

    /**
     * @param object the object to printed.
     */
    public void printObject(Object object) {
        // The text goes in with no arguments, so a '%' in an object's text is never treated as
        // format syntax.
        String objectMsg = Utils.toString(object);
        logFormatted(Log.DEBUG, null, objectMsg);
    }

    @Override
    public void printJson(String json) {
        // The input is trimmed, and its first character picks the parser. For example {"a":1}
        // prints as an object indented by two spaces, with "a": 1 on its own line.
        if (Utils.isEmpty(json)) {
            printObject("Empty/Null json content");
            return;
        }
        try {
            json = json.trim();
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                String message = jsonObject.toString(2);
                printObject(message);
                return;
            }
            if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                String message = jsonArray.toString(2);
                printObject(message);
                return;
            }
            // Text that starts with neither brace, or that fails to parse, is logged at error
            // level rather than debug.
            logMessage("Invalid Json");
        } catch (JSONException e) {
            logMessage("Invalid Json");
        }

    }

    public void error(Throwable throwable, String message, Object... args) {
        logFormatted(Log.ERROR, throwable, message, args);
    }

    /**
     * Logs the formatted message at error level without a throwable.
     *
     * @param message message
     * @param args    argument that replace the declaration in message.
     */
    public void logMessage(String message, Object... args) {
        error(null, message, args);
    }

}
