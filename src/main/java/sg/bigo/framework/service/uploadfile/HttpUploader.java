/*
 * Builds and asynchronously sends POST uploads over OkHttp. A process-wide singleton owns a nested
 * client cache: a default client with 20 s timeouts and a retrying interceptor, and a long-timeout
 * client derived from it and reused. sendRequest builds the User-Agent string on first use, adds
 * fixed and caller-supplied headers, then enqueues the call. The call goes either to a client the
 * caller passes in or to the shared long-timeout client, so the result arrives only through the
 * Callback.
 */
package sg.bigo.framework.service.uploadfile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.CacheControl;

import sg.bigo.common.AppContext;

class HttpUploader {
    private static HttpUploader instance;
    private HttpClients clientHolder = new HttpClients();
    private String userAgent = "";

    static {
        MediaType.parse("text/plain; charset=utf-8");
    }

    /**
     * Caches OkHttp clients lazily, with a separate lock per client, so building one never waits
     * on the other. Clients made through newBuilder from the default one inherit its retry
     * interceptor and its 20 s connect timeout.
     */
    static final class HttpClients {
        private final Object defaultLock;
        private OkHttpClient defaultClient;
        private final Object longLock;
        private OkHttpClient longTimeoutClient;

        HttpClients() {
            this.defaultLock = new Object();
            this.longLock = new Object();
        }

        /**
         * The whole check-and-build runs under defaultLock, so the client is built once and every
         * later caller gets the same instance.
         */
        public OkHttpClient getDefaultClient() {
            synchronized (this.defaultLock) {
                if (this.defaultClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // connect, read and write timeouts are all 20000 ms (20 s) on the default client.
                    builder.connectTimeout(20000L, TimeUnit.MILLISECONDS);
                    builder.readTimeout(20000L, TimeUnit.MILLISECONDS);
                    builder.writeTimeout(20000L, TimeUnit.MILLISECONDS);
                    builder.addInterceptor(new RetryInterceptor(AppContext.getContext()));
                    this.defaultClient = builder.build();
                }
                return this.defaultClient;
            }
        }

        /**
         * A non-null argument gets a new, uncached client on every call; null returns the shared
         * one, built once. Both read with a 300000 ms (5 min) and write with a 45000 ms (45 s)
         * timeout.
         */
        OkHttpClient getClient(CacheControl cacheControl) {
            OkHttpClient client;
            if (cacheControl != null) {
                OkHttpClient.Builder builder = getDefaultClient().newBuilder();
                builder.readTimeout(300000, TimeUnit.MILLISECONDS);
                builder.writeTimeout(45000, TimeUnit.MILLISECONDS);
                client = builder.build();
            } else {
                // The lock guards the lazy build, so concurrent callers end up sharing one
                // long-timeout client.
                synchronized (this.longLock) {
                    if (this.longTimeoutClient == null) {
                        OkHttpClient.Builder builder2 = getDefaultClient().newBuilder();
                        builder2.readTimeout(300000, TimeUnit.MILLISECONDS);
                        builder2.writeTimeout(45000, TimeUnit.MILLISECONDS);
                        this.longTimeoutClient = builder2.build();
                    }
                    client = this.longTimeoutClient;
                }
            }
            return client;
        }
    }

    private HttpUploader() {
    }

    /**
     * Both the static synchronized method and the inner block lock on the class, so exactly one
     * instance is ever created.
     */
    public static synchronized HttpUploader getInstance() {
        HttpUploader result;
        synchronized (HttpUploader.class) {
            if (instance == null) {
                instance = new HttpUploader();
            }
            result = instance;
        }
        return result;
    }

    /**
     * Reads the app's versionCode from the package manager. Any failure is printed and yields 0,
     * so the User-Agent can still be built.
     */
    private int getVersionCode() {
        try {
            Context context = AppContext.getContext();
            String packageName = context.getApplicationInfo().packageName;
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Appends version name, a dot and version code after a fixed prefix, then the Android release
     * in parentheses. For example, name 1.2 and code 34 on Android 13 give the suffix
     * 1.2.34(Android,13).
     */
    void updateUserAgent() {
        String version = AppContext.getVersionName() + "." + String.valueOf(getVersionCode());
        StringBuilder userAgentBuilder = new StringBuilder();
        userAgentBuilder.append("StreamApp/");
        userAgentBuilder.append(version);
        userAgentBuilder.append("(");
        userAgentBuilder.append("Android");
        userAgentBuilder.append(",");
        userAgentBuilder.append(Build.VERSION.RELEASE);
        userAgentBuilder.append(")");
        this.userAgent = userAgentBuilder.toString();
    }

    void sendRequest(@Nullable OkHttpClient okHttpClient, @NonNull String url, @NonNull RequestBody body, Map<String, String> map, Callback callback) {
        // The User-Agent is built on the first request and kept on the singleton for all later
        // ones.
        if (this.userAgent.isEmpty()) {
            updateUserAgent();
        }
        Request.Builder requestBuilder = new Request.Builder().url(url);
        requestBuilder.post(body);
        // header replaces any earlier value with the same name, so map entries named User-Agent or
        // Host override the values set here.
        requestBuilder.header("User-Agent", this.userAgent);
        requestBuilder.header("Host", "crash.upload.example");
        // A null or empty map adds no extra headers.
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }
        Request request = requestBuilder.build();
        // A caller-supplied client takes precedence; otherwise the shared long-timeout client from
        // getClient(null) is used. enqueue hands the call to OkHttp's dispatcher, so this method
        // returns before the upload runs.
        if (okHttpClient != null) {
            okHttpClient.newCall(request).enqueue(callback);
            return;
        }
        this.clientHolder.getClient(null).newCall(request).enqueue(callback);
    }
}
