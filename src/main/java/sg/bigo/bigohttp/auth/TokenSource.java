/*
 * Supplies the current token directly, or fetches one asynchronously through a callback.
 */
package sg.bigo.bigohttp.auth;

import sg.bigo.bigohttp.Callback;

public interface TokenSource {
    String getToken();

    void requestToken(Callback<TokenReply> callback);
}
