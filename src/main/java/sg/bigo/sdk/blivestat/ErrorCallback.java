/*
 * Receives a failure together with the name of the action it arose in.
 */
package sg.bigo.sdk.blivestat;

public interface ErrorCallback {
    void onThrowable(String action, Throwable t);

    void onException(String action, Exception e);
}
