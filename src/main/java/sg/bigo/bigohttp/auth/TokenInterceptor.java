/*
 * Adds a token header to each outgoing request and, when the server answers 401, obtains a fresh
 * token and resends. intercept drives the loop, attachToken decides whether the source's current
 * token will do or a fresh one must be fetched, and fetchToken blocks on the source for up to 30
 * seconds through a lazily built BlockingCallback. Fetches are serialized on the interceptor
 * instance, and their result is stored in lastToken, which attachToken reads inside the same lock.
 * A failed fetch means no request is sent in that round.
 */
package sg.bigo.bigohttp.auth;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.BigoHttpLog;
import sg.bigo.bigohttp.stat.HttpStatManager;
import sg.bigo.bigohttp.util.BlockingCallback;

public class TokenInterceptor implements Interceptor {
    private BlockingCallback<TokenReply, IOException> tokenFetcher = null;
    /**
     * Returned by the blocking fetch when the source answers null, times out or the wait is
     * interrupted; its nonzero code makes isSuccess false, so attachToken treats it as a failed
     * fetch.
     */
    private TokenReply fallbackToken = new TokenReply("", 1103);
    private TokenReply lastToken = null;
    private TokenSource source;

    public TokenInterceptor(TokenSource tokenSource) {
        this.source = tokenSource;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        Response response = null;
        int i = 0;
        // Re-requests a fresh token while the server answers 401, up to three retries
        do {
            // The first pass (i == 0) uses the source's current token, and later passes force a
            // fetch; when attachToken fails, nothing is sent in that round and response keeps its
            // earlier value.
            if (attachToken(i != 0, builder, chain.request())) {
                // Before a resend, the previous response is closed when its body is non-null.
                if (response != null) {
                    if (response.body() != null) {
                        response.close();
                    }
                }
                response = chain.proceed(builder.build());
            }
            i++;
        } while ((response == null || response.code() == 401) && i <= 3);
        // Reached only when every token fetch failed; the request is then sent once, carrying
        // whatever headers the original request already had.
        if (response == null) {
            response = chain.proceed(builder.build());
        }
        if (response.code() == 401) {
            BigoHttpLog.warn("HttpTokenInterceptor", "token invalid, retry 3 times");
        }
        return response;
    }

    /**
     * Returns false only when a fetch was needed and failed; with no source it returns true and
     * sets no header.
     */
    private boolean attachToken(boolean forceRefresh, Request.Builder builder, Request request) throws IOException {
        if (this.source == null) {
            return true;
        }
        String token = this.source.getToken();
        if (forceRefresh || TextUtils.isEmpty(token)) {
            TokenReply reply;
            // The lock serializes fetches from concurrent requests sharing this interceptor and
            // keeps lastToken paired with the fetch that set it; each waiting caller still runs
            // its own fetch once it gets the lock.
            synchronized (this) {
                fetchToken(request);
                reply = this.lastToken;
            }
            if (!reply.isSuccess()) {
                BigoHttpLog.warn("HttpTokenInterceptor", "req http token fail:" + reply.getCode());
                return false;
            }
            token = reply.getToken();
        }
        // header replaces any earlier value on the reused builder, so retries never stack several
        // token headers.
        builder.header("bigo-cookie", token);
        return true;
    }

    private void fetchToken(Request request) throws IOException {
        BigoHttpLog.error("HttpTokenInterceptor", "req token:" + request);
        if (this.tokenFetcher == null) {
            this.tokenFetcher = new BlockingCallback<>(new TokenFetchAdapter(this.source), this.fallbackToken, 30000L);
        }
        // onUpdateToken is counted for every fetch, onUpdateTokenResponse only for successful
        // ones.
        HttpStatManager.getInstance().onUpdateToken();
        this.lastToken = this.tokenFetcher.get();
        BigoHttpLog.error("HttpTokenInterceptor", "req token res:" + this.lastToken);
        if (this.lastToken.isSuccess()) {
            HttpStatManager.getInstance().onUpdateTokenResponse();
        } else {
            BigoHttpLog.warn("HttpTokenInterceptor", "req token fail:" + this.lastToken);
        }
    }
}
