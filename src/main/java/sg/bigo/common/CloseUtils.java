package sg.bigo.common;

import java.io.Closeable;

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
