/*
 * Interceptor that catches a NullPointerException from the rest of the chain. Outside a release
 * build the exception is rethrown wrapped with the request URL. In a release build, two recognized
 * message patterns become IOException, which OkHttp callers handle as an ordinary request failure.
 * Any other NPE is rethrown as is.
 */
package sg.bigo.bigohttp.interceptor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import sg.bigo.bigohttp.BigoHttpHolder;

/**
 * Turns known NullPointerExceptions thrown inside OkHttp into IOExceptions.
 */
public final class NullPointerInterceptor implements Interceptor {
    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (NullPointerException e) {
            e.printStackTrace();

            // Outside a release build, every NPE becomes a RuntimeException that carries
            // the request URL, so it still crashes the caller.
            if (!BigoHttpHolder.isRelease()) {
                throw new RuntimeException("NPE when req: " + chain.request().url(), e);
            }

            String message = e.getMessage();
            if (!TextUtils.isEmpty(message)) {
                // Both message forms are matched, with and without quotes around the method
                // signature.
                if (message.contains("Attempt to invoke virtual method java.net.Proxy$Type java.net.Proxy.type() on a null object reference") || message.contains("Attempt to invoke virtual method 'java.net.Proxy$Type java.net.Proxy.type()' on a null object reference")) {
                    throw new IOException(message);
                }
                if (message.contains("Attempt to invoke a virtual method on a null object reference")) {
                    // Only the topmost stack frame is checked. The generic null-invocation message
                    // counts as recognized only when that frame is in
                    // RetryAndFollowUpInterceptor.java at the exact line number tested below.
                    StackTraceElement element = e.getStackTrace()[0];
                    if (element != null) {
                        String fileName = element.getFileName();
                        int lineNumber = element.getLineNumber();
                        if ("RetryAndFollowUpInterceptor.java".equals(fileName) && 1282 == lineNumber) {
                            throw new IOException(message);
                        }
                    }
                }
            }
            // Unrecognized NPEs, including those with a null or empty message, propagate
            // unchanged.
            throw e;
        }
    }
}
