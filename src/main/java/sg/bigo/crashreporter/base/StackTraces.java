/*
 * Formats stack traces into text and short tags for crash reports. formatStackTrace renders each
 * frame as Class.method(File:line), findThread looks up a live thread by name, and extractTag
 * joins the method names of the top frames. The tag depth is picked from the top frame by
 * depthFor. Each formatter reuses one static StringBuilder under its own synchronized lock, so
 * concurrent calls do not mix output.
 */
package sg.bigo.crashreporter.base;

import android.text.TextUtils;

public class StackTraces {

    private static final transient StringBuilder traceBuffer = new StringBuilder(1024);

    private static final transient StringBuilder tagBuffer = new StringBuilder(128);

    public static synchronized String formatStackTrace(StackTraceElement[] trace) {
        // Cleared first because the buffer is shared across calls; toString returns a new String,
        // so later calls do not change earlier results.
        traceBuffer.setLength(0);
        if (trace != null) {
            for (StackTraceElement element : trace) {
                // Null frames are skipped, and a null array gives an empty string.
                if (element == null) {
                    continue;
                }
                traceBuffer.append(element.getClassName())
                        .append('.')
                        .append(element.getMethodName());
                if (element.isNativeMethod()) {
                    traceBuffer.append("(Native Method)");
                } else {
                    String fileName = element.getFileName();
                    if (fileName == null) {
                        traceBuffer.append("(Unknown Source)");
                    } else {
                        int lineNumber = element.getLineNumber();
                        traceBuffer.append('(')
                                .append(fileName);
                        // A negative line number is left out, giving "Foo.bar(Foo.java)" rather
                        // than "Foo.bar(Foo.java:-1)".
                        if (lineNumber >= 0) {
                            traceBuffer.append(':')
                                    .append(lineNumber);
                        }
                        traceBuffer.append(')');
                    }
                }
                // Every frame ends with \r\n, including the last.
                traceBuffer.append("\r\n");
            }
        }
        return traceBuffer.toString();
    }

    /**
     * The live thread with this name, or null.
     */
    public static Thread findThread(String name) {
        // Scans a snapshot of all live threads and returns the first one with an equal name; a
        // null name matches nothing and gives null.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(name)) {
                return thread;
            }
        }
        return null;
    }

    public static String extractTag(StackTraceElement[] trace) {
        return tagExtractor.format(trace);
    }

    private static final transient TraceFormatter tagExtractor = new TraceFormatter() {

        @Override
        public synchronized String format(StackTraceElement[] trace) {
            if (trace == null
                    || trace.length == 0
                    || trace[0] == null) {
                return "";
            }

            StackTraceElement currentTrace = trace[0];
            // The depth comes from the top frame's class and method; for example,
            // "java.lang.Object.wait" joins 13 frames.
            int tagLimit = depthFor(currentTrace.getClassName() + "." + currentTrace.getMethodName());
            tagBuffer.setLength(0);
            // Stops at the end of the array when the trace is shorter: a 3-frame trace with depth
            // 4 gives "a$b$c$".
            for (int i = 0; i < tagLimit && i < trace.length; i++) {
                StackTraceElement element = trace[i];
                tagBuffer.append(element.getMethodName()).append("$");
            }
            return tagBuffer.toString();
        }

        // number of frames joined into the tag, chosen by the top frame
        private int depthFor(String methodName) {
            // Checks run in order and the first match wins, so "libcore.io.Posix.fsync" gets 11
            // before the broader "libcore.io.Posix." rule can give 6.
            if (!TextUtils.isEmpty(methodName)) {
                if (methodName.contains("nativeLoad")
                        || methodName.contains("loadLibrary0")
                        || methodName.contains("Runtime.doLoad")) {
                    return 9;
                }

                if (methodName.contains("android.os.BinderProxy.transactNative")) {
                    return 5;
                }

                if (methodName.contains("Xlog.logWrite2")) {
                    return 7;
                }

                if (methodName.contains("java.lang.Object.wait")) {
                    return 13;
                }

                if (methodName.contains("libcore.io.Posix.fsync")) {
                    return 11;
                }

                if (methodName.contains("libcore.io.Posix.")) {
                    return 6;
                }

                if (methodName.contains("AssetManager.openXmlBlockAsset")) {
                    return 10;
                }
            }

            // Any other top frame, or an empty name, gets 4 frames.
            return 4;
        }
    };
}
