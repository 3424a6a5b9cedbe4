/*
 * Sends each request down the chain and, when it fails with an IOException, lets retryRequest
 * rethrow it or resend it once over https. Socket timeouts on either attempt mark the shared
 * HttpDnsManager as expired. Canceled requests, https requests, and a missing chain or request
 * rethrow the original exception.
 */
package sg.bigo.bigohttp.port;

import android.util.Pair;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.dns.HttpDnsManager;
import sg.bigo.bigohttp.stat.HttpStatManager;
import sg.bigo.bigohttp.util.ExceptionUtils;

public class RetryInterceptor implements Interceptor {
    /**
     * Static and set by each constructor, so all instances share the singleton.
     */
    private static HttpDnsManager resolver;

    public RetryInterceptor() {
        resolver = HttpDnsManager.getInstance();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // retryRequest either throws or returns the https request with its response, so the
            // original failure surfaces unless the https resend succeeds.
            Pair<Request, Response> retryRequest = retryRequest(chain, request, e);
            if (retryRequest != null) {
                response = retryRequest.second;
            }
        }
        return response;
    }

    // Retries a failed plain http request once over https
    private Pair<Request, Response> retryRequest(Interceptor.Chain chain, Request request, IOException exception) throws IOException {
        if (exception == null) {
            return Pair.create(request, null);
        }
        if (ExceptionUtils.isCanceled(exception)) {
            throw exception;
        }
        // Checked before the https test, so an https timeout still marks DNS expired.
        if ((exception instanceof SocketTimeoutException) && resolver != null) {
            resolver.setExpired();
        }
        if (chain == null || request == null) {
            throw exception;
        }
        if (request.isHttps()) {
            throw exception;
        }
        Request http = SchemeRewriter.toHttps(request);
        // Counted before the resend, whatever its outcome.
        HttpStatManager.getInstance().onRetry();
        try {
            return Pair.create(http, chain.proceed(http));
        } catch (IOException e) {
            if ((e instanceof SocketTimeoutException) && resolver != null) {
                resolver.setExpired();
            }
            throw e;
        }
    }
}
