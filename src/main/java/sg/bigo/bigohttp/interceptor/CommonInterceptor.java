package sg.bigo.bigohttp.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Added on every builder beside NullPointerInterceptor and PermissionInterceptor. The class was
 * missing and nothing in the tree says what else it did, so it passes the request on unchanged.
 */
public final class CommonInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
