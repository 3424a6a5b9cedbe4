package app.http.api;

import androidx.annotation.Nullable;

import okhttp3.j;

public interface HttpClientProvider extends HttpExecutor {
    public okhttp3.r getDownloadClient();

    public okhttp3.r getLongClient();

    /**
     * In BigoHttpClient a null jar returns one cached client, while a non-null jar builds a new
     * client on each call.
     */
    public okhttp3.r getClientWithCookies(@Nullable j cookieJar);
}
