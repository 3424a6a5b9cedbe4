/*
 * Shares the main Looper's message-logging Printer among any number of dispatchers. Every add or
 * remove installs a fresh Printer that forwards each logged line to all current dispatchers, or
 * clears logging when none remain, so a Printer set elsewhere is replaced.
 */
package sg.bigo.apm.common;

import android.os.Looper;
import android.util.Log;
import android.util.Printer;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LooperLogger {
    private static String TAG = "LoopLoggingUtils";
    /**
     * Copy-on-write, so the Printer can iterate on the main thread while other threads add or
     * remove dispatchers.
     */
    private static Set<Dispatcher> dispatchers = new CopyOnWriteArraySet<>();

    public static void removeDispatcher(Dispatcher dispatcher) {
        boolean isSuc = dispatchers.remove(dispatcher);
        Log.i(TAG, "removeDispatcher isSuc: " + isSuc + "current size: " + dispatchers.size());
        updateMessageLogging();
    }

    public static void addDispatcher(Dispatcher dispatcher) {
        // A duplicate add returns false but still reinstalls the Printer.
        boolean isSuc = dispatchers.add(dispatcher);
        Log.i(TAG, "addDispatcher isSuc: " + isSuc + "current size: " + dispatchers.size());
        updateMessageLogging();
    }

    private static void updateMessageLogging() {
        if (dispatchers.isEmpty()) {
            Looper.getMainLooper().setMessageLogging(null);
        } else {
            Looper.getMainLooper().setMessageLogging(new Printer() {
                @Override
                public void println(String x) {
                    for (Dispatcher dispatcher : dispatchers) {
                        dispatcher.onMessage(x);
                    }
                }
            });
        }
    }

    public interface Dispatcher {
        void onMessage(@NonNull String message);
    }

}
