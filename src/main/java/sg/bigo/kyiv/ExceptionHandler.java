/*
 * Receives exception text that Dart reports through the plugin's handleException call.
 */
package sg.bigo.kyiv;

public interface ExceptionHandler {
    public void onException(String exception);
}
