/*
 * Turns the text sections of a native crash tombstone into short summaries: a native tag built
 * from the first backtrace lines, the app library a crash is attributed to, a method-name summary
 * of the Java stack, and a thread name with its digits removed. The app's library names are read
 * lazily from the native library directory into sLibNames, which findCrashLib and getMethodAddr
 * share. Two static StringBuilders are reused and cleared at the start of each use, and callers
 * receive a String copy, so a later call does not alter an earlier result.
 */
package app.crash.xcrash;

import android.text.TextUtils;

import java.io.File;
import java.util.regex.Pattern;

import sg.bigo.crashreporter.base.ActivityTracker2;

public final class NativeStackParser {
    /**
     * Shared by formatNativeStack and summarizeJavaStack, each of which clears it before use.
     */
    private static transient StringBuilder sBuffer = new StringBuilder(512);
    /**
     * Scratch buffer for one backtrace line in getMethodAddr.
     */
    private static transient StringBuilder sBufferTM = new StringBuilder(64);
    /**
     * File names in the app's native library directory. It stays null when the listing fails, so
     * the listing is tried again on the next call.
     */
    private static String[] sLibNames;

    static String getNativeTag(String backtrace) {
        return formatNativeStack(backtrace, 10);
    }

    /**
     * Takes the text before the first '(' and keeps what follows its last '.', so "at
     * a.b.C.run(C.java:5)" gives "run". A frame that is just "(" splits into an empty array and
     * gives "unknown".
     */
    private static String getMethodName(String frame) {
        if (TextUtils.isEmpty(frame)) {
            return "unknown";
        }
        String[] parts = frame.split("\\(");
        if (parts.length == 0) {
            return "unknown";
        }
        String first = parts[0];
        return first.substring(first.lastIndexOf(".") + 1);
    }

    /**
     * Builds one piece of the native tag. The last hex token seen is kept as the address and
     * written before a .so or .oat file name only when that name is one of the app's libraries;
     * other libraries contribute their name alone. A parenthesised symbol loses its digits and
     * '+'. For "#00 pc 0001a2b3 /x/libfoo.so (foo+12)" with libfoo.so listed, the result is
     * "0001a2b3 libfoo.so(foo)$".
     */
    private static String getMethodAddr(String line) {
        if (TextUtils.isEmpty(line)) {
            return "";
        }
        String[] tokens = line.split(" ");
        if (tokens.length == 0) {
            return "";
        }
        sBufferTM.setLength(0);
        String addr = "";
        for (String token : tokens) {
            if (token.matches("^[A-Fa-f0-9]+$")) {
                addr = token;
            } else if (token.endsWith(".so") || token.endsWith(".oat")) {
                String fileName = token.substring(token.lastIndexOf("/") + 1);
                if (!XCrashInitializer.containsString(fileName, sLibNames) || TextUtils.isEmpty(addr)) {
                    sBufferTM.append(fileName);
                } else {
                    StringBuilder sb = sBufferTM;
                    sb.append(addr);
                    sb.append(" ");
                    sb.append(fileName);
                }
            } else if (token.startsWith("(") && token.endsWith(")")) {
                sBufferTM.append(Pattern.compile("[\\d]").matcher(token).replaceAll("").replace("+", ""));
            }
        }
        // A line with nothing recognisable contributes "" rather than a lone "$".
        if (sBufferTM.length() > 0) {
            return sBufferTM.append("$").toString();
        }
        return "";
    }

    private static String getSOName(String line) {
        if (TextUtils.isEmpty(line)) {
            return "";
        }
        String[] tokens = line.split(" ");
        if (tokens.length == 0) {
            return "";
        }
        for (String token : tokens) {
            if (token.endsWith(".so")) {
                return token.substring(token.lastIndexOf("/") + 1);
            }
        }
        return "";
    }

    static String getJavaStackSummary(String javaStack) {
        return summarizeJavaStack(javaStack, 4);
    }

    /**
     * Scans the backtrace from the top or from the bottom for the first .so that is in the app's
     * library list, skipping libc++_shared.so. Returns "" for an empty backtrace, an empty or
     * unreadable library list, or any exception.
     */
    static String findCrashLib(String backtrace, boolean fromTop) {
        try {
            if (TextUtils.isEmpty(backtrace)) {
                return "";
            }
            String[] lines = backtrace.split("\n");
            if (lines.length == 0) {
                return "";
            }
            if (sLibNames == null) {
                sLibNames = new File(ActivityTracker2.getApplication().getApplicationInfo().nativeLibraryDir).list();
            }
            if (sLibNames == null || sLibNames.length == 0) {
                return "";
            }
            if (fromTop) {
                for (String line : lines) {
                    String soName = getSOName(line);
                    if (!"libc++_shared.so".equals(soName) && XCrashInitializer.containsString(soName, sLibNames)) {
                        return soName;
                    }
                }
            } else {
                for (int index = lines.length - 1; index >= 0; index--) {
                    String soName = getSOName(lines[index]);
                    if (!"libc++_shared.so".equals(soName) && XCrashInitializer.containsString(soName, sLibNames)) {
                        return soName;
                    }
                }
            }
            // No frame belongs to one of the app's own native libraries.
            return "system";
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Concatenates getMethodAddr for at most the first maxLines lines; getNativeTag uses 10.
     */
    static String formatNativeStack(String backtrace, int maxLines) {
        try {
            if (TextUtils.isEmpty(backtrace)) {
                return "";
            }
            // A listing failure here is ignored; lines are then formatted with file names only,
            // because containsString is false for a null array.
            if (sLibNames == null) {
                try {
                    sLibNames = new File(ActivityTracker2.getApplication().getApplicationInfo().nativeLibraryDir).list();
                } catch (Exception ignored) {
                }
            }
            sBuffer.setLength(0);
            String[] lines = backtrace.split("\n");
            if (lines.length > 0) {
                int length = lines.length;
                int index = 0;
                int count = 0;
                while (index < length) {
                    String line = lines[index];
                    // Lines are counted, not filtered, so the first maxLines lines are used even
                    // when some of them contribute "".
                    if (count < maxLines) {
                        count++;
                        sBuffer.append(getMethodAddr(line));
                        index++;
                    } else {
                        break;
                    }
                }
            }
            return sBuffer.toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Joins the method names of the first maxFrames frames, each followed by '$'. Returns "" when the
     * stack reports no managed frames.
     */
    static String summarizeJavaStack(String javaStack, int maxFrames) {
        try {
            if (!TextUtils.isEmpty(javaStack)) {
                if (!javaStack.contains("no managed stack frames")) {
                    String[] lines = javaStack.split("\n");
                    if (lines.length == 0) {
                        return "";
                    }
                    sBuffer.setLength(0);
                    int length = lines.length;
                    int index = 0;
                    int count = 0;
                    while (index < length) {
                        String line = lines[index];
                        // Each of the first maxFrames lines counts as a frame, whatever it
                        // contains; four frames give, for example, "run$loop$main$invoke$".
                        if (count < maxFrames) {
                            count++;
                            sBuffer.append(getMethodName(line)).append("$");
                            index++;
                        } else {
                            break;
                        }
                    }
                    return sBuffer.toString();
                }
            }
            return "";
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Names starting with "Thread-" are kept unchanged, any name starting with "Binder" becomes
     * "Binder", and every digit is removed from the rest, so "pool-3-thread-12" becomes
     * "pool--thread-".
     */
    static String normalizeThreadName(String threadName) {
        try {
            if (TextUtils.isEmpty(threadName)) {
                return "";
            }
            if (threadName.startsWith("Thread-")) {
                return threadName;
            }
            if (threadName.startsWith("Binder")) {
                return "Binder";
            }
            return Pattern.compile("[\\d]").matcher(threadName).replaceAll("");
        } catch (Exception ignored) {
            return "";
        }
    }
}
