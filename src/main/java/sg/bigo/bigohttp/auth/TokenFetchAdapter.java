/*
 * Wraps a TokenSource as a BlockingCallback producer, so its asynchronous requestToken call can be
 * awaited by a thread that needs a token before continuing.
 */
package sg.bigo.bigohttp.auth;

import java.io.IOException;

import sg.bigo.bigohttp.Callback;
import sg.bigo.bigohttp.util.BlockingCallback;

public class TokenFetchAdapter implements BlockingCallback.Producer<TokenReply, IOException> {
    private TokenSource source;

    public TokenFetchAdapter(TokenSource tokenSource) {
        this.source = tokenSource;
    }

    @Override
    public void produce(Callback<TokenReply> callback) throws IOException {
        this.source.requestToken(callback);
    }
}
