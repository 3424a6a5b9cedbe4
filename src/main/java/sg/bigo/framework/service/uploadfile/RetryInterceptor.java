/*
 * Acts as an OkHttp interceptor that catches an IOException from the first attempt and sends the
 * same request once more down the chain, returning the second response. A failure of that second
 * attempt, or a first failure whose message contains "Canceled", is thrown to the caller.
 */
package sg.bigo.framework.service.uploadfile;

import android.content.Context;
import android.util.Pair;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Retries a failed request once, unless it was canceled.
 */
public class RetryInterceptor implements Interceptor {
    public RetryInterceptor(Context context) {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            try {
                Pair<Request, Response> originResponse = retryRequest(chain, request, e);
                if (originResponse == null) {
                    return null;
                }
                response = originResponse.second;
            } catch (Exception e2) {
                throw e2;
            }
        }
        return response;
    }

    private Pair<Request, Response> retryRequest(Interceptor.Chain chain, Request request, IOException exception) throws IOException {
        if (exception == null) {
            return Pair.create(request, null);
        }
        // A null message is treated as empty, so only messages that contain "Canceled" skip the
        // retry.
        if ((exception.getMessage() != null ? exception.getMessage() : "").contains("Canceled")) {
            throw exception;
        } else if (chain == null || request == null) {
            throw exception;
        } else {
            // Only one retry is made: an IOException from this second proceed propagates with no
            // further attempt.
            try {
                Response response = chain.proceed(request);
                return Pair.create(request, response);
            } catch (IOException e) {
                throw e;
            }
        }
    }
}
