/*
 * Interceptor that catches SecurityException from the rest of the chain. Only a message naming the
 * missing INTERNET permission becomes an IOException; a null or empty message, or any other
 * message, is rethrown unchanged. The stack trace is printed in either case.
 */
package sg.bigo.bigohttp.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Turns a missing INTERNET permission into an IOException.
 */
public final class PermissionInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (SecurityException e) {
            e.printStackTrace();
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message) && message.contains("Permission denied (missing INTERNET permission?)")) {
                throw new IOException(message);
            }
            throw e;
        }
    }
}
