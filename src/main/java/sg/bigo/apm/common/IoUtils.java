package sg.bigo.apm.common;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a stream, ignoring null and any failure to close.
 */
final class IoUtils {
    static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
