/*
 * Interceptor that sends each request over plain HTTP (the rest of the OkHttp chain), over a
 * LinkdChannel, or over both in an order given by the channel's strategy for the URL. When cookie
 * checking is on and bigo-cookie is empty, the strategy is forced to linkd only. A single
 * placeholder Response marks a failed linkd call, and it is compared by identity. The current
 * RequestStat records the strategy and the channel that carried the request: 1 for http, 3 for
 * linkd, 2 for linkd after http, and 4 for http after linkd.
 */
package sg.bigo.bigohttp.linkd;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RouteException;
import okhttp3.internal.http.UnrepeatableRequestBody;
import okhttp3.internal.http2.ConnectionShutdownException;

import sg.bigo.bigohttp.BigoHttpHolder;
import sg.bigo.bigohttp.BigoHttpLog;
import sg.bigo.bigohttp.stat.HttpStatManager;
import sg.bigo.bigohttp.stat.RequestStat;
import sg.bigo.bigohttp.util.BlockingCallback;

public class HttpLinkdChannelInterceptor implements Interceptor {
    private LinkdChannel channel;
    private RequestStat statistics;
    private Response placeholderResponse;
    private final boolean cookieCheckEnabled;

    public HttpLinkdChannelInterceptor(LinkdChannel linkdChannel, boolean cookieValidation) {
        channel = linkdChannel;
        cookieCheckEnabled = cookieValidation;

        // init placeholderResponse, which marks a failed linkd request
        Response.Builder builder = new Response.Builder();
        // The URL and code 0 are never sent; this object exists only to be compared with ==.
        builder.request(new Request.Builder().url("https://fake").build());
        builder.protocol(Protocol.HTTP_2);
        builder.message("");
        builder.code(0);
        placeholderResponse = builder.build();
    }

    /**
     * Tries linkd first. An unsuccessful status (outside 200-299) or an IOException falls back to
     * HTTP and records channel 4. Passing true keeps requestViaHttp from overwriting that value.
     * An HTTP failure here propagates to the caller.
     */
    private Response linkdThenHttp(Chain chain) throws IOException {
        try {
            Response response = requestViaLinkd(chain, false);
            BigoHttpLog.error("HttpLinkdChannelInterceptor", "linkd res:" + response);
            if (placeholderResponse != response && response.isSuccessful()) {
                return response;
            }

            if (statistics != null) {
                statistics.channel = 4;
            }
            BigoHttpLog.error("HttpLinkdChannelInterceptor", "retry http");
            return requestViaHttp(chain, true);
        } catch (IOException e) {
            if (statistics != null) {
                statistics.channel = 4;
            }
            BigoHttpLog.error("HttpLinkdChannelInterceptor", "retry http");
            return requestViaHttp(chain, true);
        }
    }

    /**
     * Tries HTTP first. An error that shouldRetry accepts is rethrown; any other IOException or
     * RouteException switches to linkd and records channel 2.
     */
    private Response linkdWithRetry(Chain chain) throws IOException {
        try {
            return requestViaHttp(chain, false);
        } catch (IOException e) {
            // Only a ConnectionShutdownException counts as not yet sent; every other IOException
            // is treated as having started sending the request.
            boolean requestSendStarted = !(e instanceof ConnectionShutdownException);
            if (shouldRetry(e, requestSendStarted, chain.request())) {
                throw e;
            } else {
                if (statistics != null) {
                    statistics.channel = 2;
                }
                BigoHttpLog.error("HttpLinkdChannelInterceptor", "retry linkd:" + e);
                return requestViaLinkd(chain, true);
            }
        } catch (RouteException e) {
            Request request = chain.request();
            // A RouteException comes from connecting, so its last connect exception is judged as
            // if nothing had been sent.
            if (shouldRetry(e.getLastConnectException(), false, request)) {
                throw e;
            } else {
                if (statistics != null) {
                    statistics.channel = 2;
                }
                BigoHttpLog.error("HttpLinkdChannelInterceptor", "retry linkd:" + e);
                return requestViaLinkd(chain, true);
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = null;
        if (request.url() != null && !TextUtils.isEmpty(request.url().toString())) {
            url = request.url().toString();
        }
        // A null or empty URL reaches the channel as null.
        int strategy = channel.selectStrategy(url);
        BigoHttpLog.error("HttpLinkdChannelInterceptor", "strategy:" + strategy);

        // The stat is fetched on every call and stored in a field that the helper methods read, so
        // they write into the current request's record.
        statistics = HttpStatManager.getInstance().getCurrentStat();
        if (statistics != null) {
            statistics.strategy = strategy;
        }

        int realStrategy = resolveStrategy(request, strategy);
        Response response;
        // 2: linkd then http, 3: http only, 4: linkd only, otherwise http then linkd
        switch (realStrategy) {
            case 2:
                response = linkdThenHttp(chain);
                break;
            case 3:
                response = requestViaHttp(chain, false);
                break;
            case 4:
                response = requestViaLinkd(chain, false);
                break;
            case 5:
                response = linkdWithRetry(chain);
                break;
            default:
                response = linkdWithRetry(chain);
                break;
        }

        // A null result or the placeholder becomes an InterruptedIOException, so callers never
        // receive the sentinel.
        if (response == null || placeholderResponse == response) {
            throw new InterruptedIOException("req fail!");
        }

        return response;
    }

    /**
     * Applies only when a cookie provider exists and checking is enabled. An empty bigo-cookie
     * then forces strategy 4, and strategy 3 fails at once instead.
     */
    private int resolveStrategy(Request request, int strategy) throws IOException {
        // check cookie
        if (BigoHttpHolder.getInstance().getCookieProvider() != null && cookieCheckEnabled) {
            if (TextUtils.isEmpty(request.header("bigo-cookie"))) {
                BigoHttpLog.debug("HttpLinkdChannelInterceptor", "cookie is invalid");

                // without a cookie only the linkd channel is usable
                if (strategy == 3) {
                    throw new InterruptedIOException("cookie is invalid");
                }
                strategy = 4;
            }
            BigoHttpLog.error("HttpLinkdChannelInterceptor", "real strategy:" + strategy);
        }
        return strategy;
    }

    /**
     * Passing retried as true leaves the channel value that the fallback path already set.
     */
    private Response requestViaLinkd(Chain chain, boolean retried) throws IOException {
        if (statistics != null && !retried) {
            statistics.channel = 3;
        }

        // Created for each linkd call, so a follow-up request in the same call is sent as itself. It
        // has a 30,000 ms limit, and the placeholder is passed as the value that marks no result.
        BlockingCallback<Response, IOException> timedRequest = new BlockingCallback<>(new LinkdRequestTask(channel, chain.request()), placeholderResponse, 30 * DateUtils.SECOND_IN_MILLIS);

        Response response = timedRequest.get();

        // The placeholder means no answer was produced, so it is turned into an exception here
        // rather than returned.
        if (placeholderResponse == response) {
            throw new InterruptedIOException("linkd req fail!");
        } else {
            return response;
        }
    }

    private Response requestViaHttp(Chain chain, boolean retried) throws IOException {
        if (statistics != null && !retried) {
            statistics.channel = 1;
        }
        return chain.proceed(chain.request());
    }

    /**
     * Returns false for an unrepeatable body that was already sent, for protocol errors, for
     * interrupts other than a socket timeout before sending, for handshakes that fail on a
     * certificate, and for peer verification failures. Returns true otherwise. For example, a
     * SocketTimeoutException with requestSendStarted false returns true, so linkdWithRetry
     * rethrows it.
     */
    private boolean shouldRetry(IOException e, boolean requestSendStarted, Request request) {
        if (requestSendStarted && request.body() instanceof UnrepeatableRequestBody) {
            return false;
        }

        if (e instanceof ProtocolException) {
            return false;
        }

        if (e instanceof InterruptedIOException) {
            return e instanceof SocketTimeoutException && !requestSendStarted;
        }

        if (e instanceof SSLHandshakeException) {
            if (e.getCause() instanceof CertificateException) {
                return false;
            }
        }
        return !(e instanceof SSLPeerUnverifiedException);
    }
}
