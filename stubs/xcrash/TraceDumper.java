// Stand-in for the trace-dump entry of the xCrash fork the UI-block monitor calls (not in the
// served xCrash): the fork asks its native library (libxcrash) to dump the threads of this
// process. Here the dump is the Java stack of every live thread.
package xcrash;

import java.util.Map;

public final class TraceDumper {
    public interface Callback {
        void onTrace(String trace);
    }

    private static Boolean available;

    /** Whether the native dumper loaded in this process. */
    public static synchronized boolean isAvailable() {
        if (available == null) {
            try {
                System.loadLibrary("xcrash");
                available = true;
            } catch (UnsatisfiedLinkError e) {
                available = false;
            }
        }
        return available;
    }

    public static void dump(Callback callback) {
        StringBuilder trace = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            trace.append('"').append(thread.getName()).append("\" tid=").append(thread.getId())
                    .append(' ').append(thread.getState()).append('\n');
            for (StackTraceElement element : entry.getValue()) {
                trace.append("  at ").append(element).append('\n');
            }
            trace.append('\n');
        }
        callback.onTrace(trace.toString());
    }
}
