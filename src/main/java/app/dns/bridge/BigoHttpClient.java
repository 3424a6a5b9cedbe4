/*
 * Supplies the app's OkHttp clients and a POST helper built on the BigoHttp library. The
 * constructor stores the config's runtime settings, event listener, stats settings and release
 * flag in static fields, then builds a BigoHttpConfig from them and passes it to BigoHttp.init.
 * ClientHolder builds each client on first request and caches it: the long client is the base for
 * the timeout and cookie clients, while the download client comes from the library's default
 * builder. Clients read the static fields only when first built, so later changes to those fields
 * do not reach a cached client. PingStatus and PingTask get bad hosts, host ports and the timeout
 * client from here.
 */
package app.dns.bridge;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import app.http.api.HttpClientProvider;
import app.http.api.HttpConfig;
import app.lifecycle.AbstractComponent;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import sg.bigo.bigohttp.BigoHttp;
import sg.bigo.bigohttp.BigoHttpConfig;
import sg.bigo.bigohttp.callbacks.Signer;
import sg.bigo.bigohttp.hostrewrite.HostRewriteProvider;
import sg.bigo.bigohttp.hostrewrite.HostTableProvider;

public class BigoHttpClient extends AbstractComponent<HttpConfig> implements HttpClientProvider {
    /**
     * Header value that execute adds to every request; it is copied from the runtime config's
     * getUserAgent().
     */
    private static String userAgent;
    /**
     * Stats settings: their interceptors go only into the default client, and the constructor
     * builds the auth, token, device, linkd and stat-reporting parts of the BigoHttp config from
     * them.
     */
    private static HttpSettings statConfig;
    /**
     * Handed to the host-replace, host-rewrite and DNS callbacks in the constructor;
     * TraceForwarder and EventForwarder drop events when it is null.
     */
    private static HttpEventListener eventListener;
    /**
     * Source of the caches, the long client's interceptors, the user agent, the bad hosts and the
     * host ports; when null, none of these are applied.
     */
    private static HttpRuntimeConfig runtimeConfig;
    /**
     * True until a constructor copies in config.isRelease().
     */
    private static boolean releaseBuild = true;
    /**
     * Package-visible so PingTask can reach the timeout client.
     */
    ClientHolder clientHolder = new ClientHolder();

    static {
        MediaType.parse("text/plain; charset=utf-8");
        MediaType.parse("application/json");
        MediaType.parse("image/jpeg");
        MediaType.parse("video/mp4");
        MediaType.parse("image/webp");
    }

    /**
     * Each client has its own lock, so building one does not wait on the others. The exception is
     * that the timeout path and the null-jar cookie path hold their own lock while getLongClient
     * takes lockLong. Locks nest only in that direction, outer lock then lockLong, never the
     * reverse.
     */
    static final class ClientHolder {
        private final Object lockDefault = new Object();
        private final Object lockLong = new Object();
        private final Object lockShort = new Object();
        private final Object lockTimeout = new Object();
        private OkHttpClient defaultClient;
        private OkHttpClient longClient;
        private OkHttpClient shortClient;
        private OkHttpClient timeoutClient;

        private ClientHolder() {
        }

        /**
         * Used by PingTask for ping requests; it starts from getLongClient(), so that client is
         * built first if it does not exist yet.
         */
        public OkHttpClient getTimeoutClient() {
            synchronized (this.lockTimeout) {
                if (this.timeoutClient == null) {
                    // Built from getLongClient(), then the three timeouts are set to 15000 ms instead of
                    // the 20000 ms used on the long client.
                    OkHttpClient.Builder clientBuilder = BigoHttp.newBuilder(getLongClient());
                    clientBuilder.connectTimeout(15000, TimeUnit.MILLISECONDS);
                    clientBuilder.readTimeout(15000, TimeUnit.MILLISECONDS);
                    clientBuilder.writeTimeout(15000, TimeUnit.MILLISECONDS);
                    this.timeoutClient = clientBuilder.build();
                }
            }
            return this.timeoutClient;
        }

        /**
         * Configured only from runtimeConfig, never from statConfig. Interceptors are appended in
         * list order, so the runtime interceptors run before the debug ones, and null or empty
         * lists add nothing.
         */
        public OkHttpClient getLongClient() {
            synchronized (this.lockLong) {
                if (this.longClient == null) {
                    // Everything but the http-to-https retry (RetryInterceptor) is switched off.
                    sg.bigo.bigohttp.HttpConfig.Builder configBuilder = new sg.bigo.bigohttp.HttpConfig.Builder();
                    configBuilder.disableSign();
                    configBuilder.disableStat();
                    configBuilder.disableToken();
                    configBuilder.disableLinkd();
                    configBuilder.disableHostReplace();
                    configBuilder.disableCommonParams();
                    configBuilder.disableAuthHash();
                    OkHttpClient.Builder clientBuilder = BigoHttp.createBuilder(configBuilder.build());
                    // Without a runtime config the long client gets only the builder defaults and
                    // the three 20000 ms timeouts.
                    if (BigoHttpClient.runtimeConfig != null) {
                        Cache cache;
                        // Primary cache while external storage is mounted, otherwise the fallback. A null
                        // result means no cache is set here.
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            cache = BigoHttpClient.runtimeConfig.getPrimaryCache();
                        } else {
                            cache = BigoHttpClient.runtimeConfig.getFallbackCache();
                        }
                        if (cache != null) {
                            clientBuilder.cache(cache);
                        }
                        List<Interceptor> interceptors = BigoHttpClient.runtimeConfig.getInterceptors();
                        List<Interceptor> networkInterceptors = BigoHttpClient.runtimeConfig.getNetworkInterceptors();
                        if (interceptors != null && interceptors.size() > 0) {
                            for (Interceptor interceptor : interceptors) {
                                clientBuilder.addInterceptor(interceptor);
                            }
                        }
                        if (networkInterceptors != null && networkInterceptors.size() > 0) {
                            for (Interceptor interceptor : networkInterceptors) {
                                clientBuilder.addNetworkInterceptor(interceptor);
                            }
                        }
                        // Debug lists are added only when releaseBuild is false.
                        if (!BigoHttpClient.releaseBuild) {
                            List<Interceptor> debugInterceptors = BigoHttpClient.runtimeConfig.getDebugInterceptors();
                            List<Interceptor> debugNetworkInterceptors = BigoHttpClient.runtimeConfig.getDebugNetworkInterceptors();
                            if (debugInterceptors != null && debugInterceptors.size() > 0) {
                                for (Interceptor interceptor : debugInterceptors) {
                                    clientBuilder.addInterceptor(interceptor);
                                }
                            }
                            if (debugNetworkInterceptors != null && debugNetworkInterceptors.size() > 0) {
                                for (Interceptor interceptor : debugNetworkInterceptors) {
                                    clientBuilder.addNetworkInterceptor(interceptor);
                                }
                            }
                        }
                    }
                    clientBuilder.connectTimeout(20000, TimeUnit.MILLISECONDS);
                    clientBuilder.readTimeout(20000, TimeUnit.MILLISECONDS);
                    clientBuilder.writeTimeout(20000, TimeUnit.MILLISECONDS);
                    this.longClient = clientBuilder.build();
                }
            }
            return this.longClient;
        }

        /**
         * Backs getDownloadClient. Unlike the long client, it disables no BigoHttp features here.
         * It takes its cache from runtimeConfig but its interceptors from statConfig, and the two
         * are checked for null separately, so either can apply alone.
         */
        public OkHttpClient getDefaultClient() {
            synchronized (this.lockDefault) {
                if (this.defaultClient == null) {
                    OkHttpClient.Builder clientBuilder = BigoHttp.createDefaultBuilder();
                    if (BigoHttpClient.runtimeConfig != null) {
                        Cache cache;
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            cache = BigoHttpClient.runtimeConfig.getPrimaryCache();
                        } else {
                            cache = BigoHttpClient.runtimeConfig.getFallbackCache();
                        }
                        if (cache != null) {
                            clientBuilder.cache(cache);
                        }
                    }
                    if (BigoHttpClient.statConfig != null) {
                        List<Interceptor> interceptors = BigoHttpClient.statConfig.getInterceptors();
                        List<Interceptor> networkInterceptors = BigoHttpClient.statConfig.getNetworkInterceptors();
                        if (interceptors != null && interceptors.size() > 0) {
                            for (Interceptor interceptor : interceptors) {
                                clientBuilder.addInterceptor(interceptor);
                            }
                        }
                        if (networkInterceptors != null && networkInterceptors.size() > 0) {
                            for (Interceptor interceptor : networkInterceptors) {
                                clientBuilder.addNetworkInterceptor(interceptor);
                            }
                        }
                        if (!BigoHttpClient.releaseBuild) {
                            List<Interceptor> debugInterceptors = BigoHttpClient.statConfig.getDebugInterceptors();
                            List<Interceptor> debugNetworkInterceptors = BigoHttpClient.statConfig.getDebugNetworkInterceptors();
                            if (debugInterceptors != null && debugInterceptors.size() > 0) {
                                for (Interceptor interceptor : debugInterceptors) {
                                    clientBuilder.addInterceptor(interceptor);
                                }
                            }
                            if (debugNetworkInterceptors != null && debugNetworkInterceptors.size() > 0) {
                                for (Interceptor interceptor : debugNetworkInterceptors) {
                                    clientBuilder.addNetworkInterceptor(interceptor);
                                }
                            }
                        }
                    }
                    clientBuilder.connectTimeout(20000, TimeUnit.MILLISECONDS);
                    clientBuilder.readTimeout(20000, TimeUnit.MILLISECONDS);
                    clientBuilder.writeTimeout(20000, TimeUnit.MILLISECONDS);
                    this.defaultClient = clientBuilder.build();
                }
            }
            return this.defaultClient;
        }

        /**
         * With a jar, a fresh client is built on every call and not cached. Without one, a single
         * shared client is built under lockShort and reused, and execute uses that one.
         */
        public OkHttpClient getClientWithCookies(CookieJar cookieJar) {
            if (cookieJar != null) {
                OkHttpClient.Builder clientBuilder = BigoHttp.newBuilder(getLongClient());
                // Read and write timeouts change to 300000 and 45000 ms; connect is not set here.
                clientBuilder.readTimeout(300000, TimeUnit.MILLISECONDS);
                clientBuilder.writeTimeout(45000, TimeUnit.MILLISECONDS);
                clientBuilder.cookieJar(cookieJar);
                return clientBuilder.build();
            }
            synchronized (this.lockShort) {
                if (this.shortClient == null) {
                    OkHttpClient.Builder clientBuilder = BigoHttp.newBuilder(getLongClient());
                    clientBuilder.readTimeout(300000, TimeUnit.MILLISECONDS);
                    clientBuilder.writeTimeout(45000, TimeUnit.MILLISECONDS);
                    this.shortClient = clientBuilder.build();
                    return this.shortClient;
                }
                return this.shortClient;
            }
        }
    }

    /**
     * Order matters. The statics are set first because the forwarders and DnsConfigProvider below
     * receive eventListener and runtimeConfig as they stand now, and isReleaseBuild() reads
     * releaseBuild.
     */
    public BigoHttpClient(Context context, HttpConfig config) {
        super(context, config);
        // The ping task is constructed here but not scheduled.
        new PingTask(this);
        setRuntimeConfig(config.getRuntimeConfig());
        setEventListener(config.getEventListener());
        setStatConfig(config.getStatConfig());
        setReleaseBuild(config.isRelease());
        // Debug mode is the inverse of the release flag just stored, e.g. isRelease() false gives
        // setDebug(true).
        BigoHttpConfig.ConfigBuilder configBuilder = new BigoHttpConfig.ConfigBuilder();
        configBuilder.setDebug(!isReleaseBuild());
        // Both forwarders wrap the same listener; when it is null they are still installed and
        // simply drop events.
        configBuilder.setHostReplace(new HostTableProvider(), new TraceForwarder(eventListener));
        configBuilder.setHostRewrite(new HostRewriteProvider(), new EventForwarder(eventListener));
        configBuilder.setLogger(new HttpLogBridge());

        // The DNS provider and the tag are set only with a runtime config; without one they are
        // left unset here.
        HttpRuntimeConfig runtime = runtimeConfig;
        if (runtime != null) {
            configBuilder.setDns(new DnsConfigProvider(runtime, eventListener), new DnsResultForwarder(eventListener));
            // The tag is the same user agent string that execute sends as a header.
            configBuilder.setTag(runtimeConfig.getUserAgent());
        }
        // Without stats settings, none of the auth key, port map, token, signer, device, linkd or
        // stat-reporter hooks are set.
        HttpSettings settings = statConfig;
        if (settings != null) {
            // One StatsDelegate serves as auth key provider, port map provider and stat reporter,
            // all backed by the same settings.
            StatsDelegate statsDelegate = new StatsDelegate(settings);
            configBuilder.setAuthKeyProvider(statsDelegate);
            configBuilder.setPortMapProvider(statsDelegate);
            configBuilder.setTokenSource(statConfig.getTokenSource());
            configBuilder.setSigner(new Signer());
            configBuilder.setDeviceInfoProvider(statConfig.getDeviceInfoProvider());
            configBuilder.setLinkdChannel(statConfig.getChannel());
            configBuilder.setStatReporter(statsDelegate);
        }
        // Initialised with the context from AppContext, not the context passed to this
        // constructor.
        BigoHttp.init(configBuilder.build(sg.bigo.common.AppContext.getContext()));
    }

    /**
     * Never returns null: a missing config or a null set gives a new empty set. PingStatus copies
     * the result into a static final field when that class is first loaded. The runtime config
     * must therefore already be set by then, or PingStatus keeps the empty set.
     */
    protected static HashSet<String> getBadHosts() {
        HashSet<String> badHostSet = null;
        if (runtimeConfig != null) {
            badHostSet = runtimeConfig.getBadHosts();
        }
        if (badHostSet == null) {
            return new HashSet<>(1);
        }
        return badHostSet;
    }

    protected static HashMap<String, Integer> getHostPorts() {
        HashMap<String, Integer> hostPortMap = null;
        if (runtimeConfig != null) {
            hostPortMap = runtimeConfig.getHostPorts();
        }
        if (hostPortMap == null) {
            return new HashMap<>(1);
        }
        return hostPortMap;
    }

    /**
     * Empty: all setup is done in the constructor.
     */
    @Override
    protected void onInitialize() {
    }

    protected static boolean isReleaseBuild() {
        return releaseBuild;
    }

    /**
     * Downloads go through the default client, the only one that carries statConfig's
     * interceptors.
     */
    @Override
    public OkHttpClient getDownloadClient() {
        return clientHolder.getDefaultClient();
    }

    @Override
    public OkHttpClient getLongClient() {
        return clientHolder.getLongClient();
    }

    @Override
    public OkHttpClient getClientWithCookies(CookieJar cookieJar) {
        return clientHolder.getClientWithCookies(cookieJar);
    }

    /**
     * Always a synchronous POST on the caller's thread, sent through the shared cookie-less client
     * with its 300000 ms read timeout. User-Agent is added before the caller's headers, and
     * addHeader appends, so a caller's User-Agent becomes a second value rather than replacing it.
     * The caller must close the returned Response.
     */
    @Override
    public Response execute(@NonNull String url, @NonNull RequestBody body, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        builder.post(body);
        builder.addHeader("User-Agent", userAgent);

        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return getClientWithCookies(null).newCall(builder.build()).execute();
    }

    /**
     * A null config clears runtimeConfig but leaves userAgent as any earlier call set it.
     */
    private static void setRuntimeConfig(HttpRuntimeConfig config) {
        runtimeConfig = config;
        if (config != null) {
            userAgent = config.getUserAgent();
        }
    }

    private static void setEventListener(HttpEventListener eventProvider) {
        eventListener = eventProvider;
    }

    private static void setStatConfig(HttpSettings statProvider) {
        statConfig = statProvider;
    }

    private static void setReleaseBuild(boolean release) {
        releaseBuild = release;
    }
}
