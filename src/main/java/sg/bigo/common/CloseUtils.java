package sg.bigo.common;

import java.io.Closeable;

/**
 * Written from its caller (crashreporter LogcatCollector): the class was missing.
 */
public final class CloseUtils {
    private CloseUtils() {
    }

    /** Closes the closeable, if any, and drops what closing throws. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
