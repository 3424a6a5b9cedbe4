/*
 * Receives log messages at four levels, each as a tag plus text.
 */
package sg.bigo.bigohttp.callbacks;

public interface EventReporter {

    void logWarn(String tag, String msg);

    void logError(String tag, String msg);

    void logInfo(String tag, String msg);

    void logDebug(String tag, String msg);
}
