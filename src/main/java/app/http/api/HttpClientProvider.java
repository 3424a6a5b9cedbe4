/*
 * Client access implemented by BigoHttpClient: the download client, the shared long client, and a
 * client with or without a cookie jar.
 */
package app.http.api;

import androidx.annotation.Nullable;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

public interface HttpClientProvider extends HttpExecutor {
    public OkHttpClient getDownloadClient();

    public OkHttpClient getLongClient();

    public OkHttpClient getClientWithCookies(@Nullable CookieJar cookieJar);
}
