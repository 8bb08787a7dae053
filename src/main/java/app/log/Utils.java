package app.log;

import android.util.Log;

import java.util.Arrays;

final class Utils {

    static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    static String toString(Object object) {
        if (object == null) {
            return "null";
        }
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        }
        return object.toString();
    }
}
