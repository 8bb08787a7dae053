package app.util.interrupt;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Interrupt flags of running downloads, by the interrupt key of their @DownloadFile. A download
 * checks its key before each block it writes and stops once the key is interrupted.
 */
public final class InterruptChecker {
    private static final Set<String> interruptedKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private InterruptChecker() {
    }

    /**
     * Marks the key as interrupted, or clears the mark so that a new download under it can run.
     */
    public static void setInterrupted(String key, boolean interrupted) {
        if (interrupted) {
            interruptedKeys.add(key);
        } else {
            interruptedKeys.remove(key);
        }
    }

    public static boolean isInterrupted(String key) {
        return key != null && interruptedKeys.contains(key);
    }
}
