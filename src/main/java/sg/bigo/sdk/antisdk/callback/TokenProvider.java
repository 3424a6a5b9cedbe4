/*
 * Callback that returns a token string each time it is asked.
 */
package sg.bigo.sdk.antisdk.callback;

public interface TokenProvider {
    String getToken();
}
