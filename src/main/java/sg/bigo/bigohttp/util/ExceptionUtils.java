/*
 * Detects cancellation by the text "Canceled" in the message; a null exception or message gives
 * false.
 */
package sg.bigo.bigohttp.util;

public class ExceptionUtils {
    public static boolean isCanceled(Exception exc) {
        return (exc != null && exc.getMessage() != null ? exc.getMessage() : "").contains("Canceled");
    }
}
