/*
 * Sends each message to Android's system log at the given priority, substituting "NO_TAG" for a
 * null tag.
 */
package app.log;

import android.util.Log;

/**
 * Logging output in Android device
 */
public class AndroidLogPrinter implements Printer {

    @Override public void log(int priority, String tag, String message) {
        Utils.checkNotNull(message);
        Log.println(priority, tag == null ? "NO_TAG" : tag, message);
    }
}
