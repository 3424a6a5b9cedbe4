package app.dns.bridge;

import android.content.Context;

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

import okhttp3.a0;
import okhttp3.b0;
import okhttp3.j;
import okhttp3.k;
import okhttp3.o;
import okhttp3.p;
import okhttp3.r;
import okhttp3.s;
import okhttp3.t;

/**
 * Configuration lives in static fields, so every instance shares it and the last one constructed
 * wins. Clients are built lazily and read those fields only on their first build; a later
 * constructor does not change clients already cached.
 */
public class BigoHttpClient extends AbstractComponent<HttpConfig> implements HttpClientProvider {
    private static String userAgent;
    private static HttpSettings statConfig;
    private static HttpEventListener eventListener;
    private static HttpRuntimeConfig runtimeConfig;
    /**
     * True until a constructor copies in config.isDebugEnabled().
     */
    private static boolean skipDomainCheck = true;
    ClientHolder clientHolder = new ClientHolder();

    static {
        p.y("text/plain; charset=utf-8");
        p.y("application/json");
        p.y("image/jpeg");
        p.y("video/mp4");
        p.y("image/webp");
    }

    /**
     * Each client has its own lock. getTimeoutClient and getClientWithCookies take lockLong while
     * holding their own lock, so never take lockTimeout or lockShort while holding lockLong.
     */
    static final class ClientHolder {
        private final Object lockDefault = new Object();
        private final Object lockLong = new Object();
        private final Object lockShort = new Object();
        private final Object lockTimeout = new Object();
        private r defaultClient;
        private r longClient;
        private r shortClient;
        private r timeoutClient;

        private ClientHolder() {
        }

        public r getTimeoutClient() {
            synchronized (this.lockTimeout) {
                if (this.timeoutClient == null) {
                    // Built from getLongClient(), then y, w and v are set to 15000 ms instead of
                    // the 20000 ms used on the long client.
                    r.z clientBuilder = sg.bigo.bigohttp.z.z(getLongClient());
                    clientBuilder.y(15000, TimeUnit.MILLISECONDS);
                    clientBuilder.w(15000, TimeUnit.MILLISECONDS);
                    clientBuilder.v(15000, TimeUnit.MILLISECONDS);
                    this.timeoutClient = clientBuilder.z();
                }
            }
            return this.timeoutClient;
        }

        public r getLongClient() {
            synchronized (this.lockLong) {
                if (this.longClient == null) {
                    sg.bigo.bigohttp.x_2.z configBuilder = new sg.bigo.bigohttp.x_2.z();
                    configBuilder.u();
                    configBuilder.c();
                    configBuilder.a();
                    configBuilder.y();
                    configBuilder.x();
                    configBuilder.v();
                    configBuilder.b();
                    r.z clientBuilder = sg.bigo.bigohttp.z.y(configBuilder.z());
                    // Without a runtime config the long client gets only the builder defaults and
                    // the three 20000 ms settings.
                    if (BigoHttpClient.runtimeConfig != null) {
                        k cache;
                        // Primary cache when this check passes, otherwise the fallback. A null
                        // result means no cache is set here.
                        if (sg.bigo.common.j.z(sg.bigo.common.j.z())) {
                            cache = BigoHttpClient.runtimeConfig.getPrimaryCache();
                        } else {
                            cache = BigoHttpClient.runtimeConfig.getFallbackCache();
                        }
                        if (cache != null) {
                            clientBuilder.z(cache);
                        }
                        List<o> interceptors = BigoHttpClient.runtimeConfig.getInterceptors();
                        List<o> networkInterceptors = BigoHttpClient.runtimeConfig.getNetworkInterceptors();
                        // Null or empty lists are skipped. Regular lists are added before the
                        // debug lists, so debug entries follow them in each chain.
                        if (interceptors != null && interceptors.size() > 0) {
                            for (o interceptor : interceptors) {
                                clientBuilder.z(interceptor);
                            }
                        }
                        if (networkInterceptors != null && networkInterceptors.size() > 0) {
                            for (o interceptor : networkInterceptors) {
                                clientBuilder.y(interceptor);
                            }
                        }
                        // Debug lists are added only when skipDomainCheck is false.
                        if (!BigoHttpClient.skipDomainCheck) {
                            List<o> debugInterceptors = BigoHttpClient.runtimeConfig.getDebugInterceptors();
                            List<o> debugNetworkInterceptors = BigoHttpClient.runtimeConfig.getDebugNetworkInterceptors();
                            if (debugInterceptors != null && debugInterceptors.size() > 0) {
                                for (o interceptor : debugInterceptors) {
                                    clientBuilder.z(interceptor);
                                }
                            }
                            if (debugNetworkInterceptors != null && debugNetworkInterceptors.size() > 0) {
                                for (o interceptor : debugNetworkInterceptors) {
                                    clientBuilder.y(interceptor);
                                }
                            }
                        }
                    }
                    clientBuilder.y(20000, TimeUnit.MILLISECONDS);
                    clientBuilder.w(20000, TimeUnit.MILLISECONDS);
                    clientBuilder.v(20000, TimeUnit.MILLISECONDS);
                    this.longClient = clientBuilder.z();
                }
            }
            return this.longClient;
        }

        public r getDefaultClient() {
            synchronized (this.lockDefault) {
                if (this.defaultClient == null) {
                    r.z clientBuilder = sg.bigo.bigohttp.z.c();
                    // The default client takes its cache from runtimeConfig but its interceptors
                    // from statConfig, unlike the long client.
                    if (BigoHttpClient.runtimeConfig != null) {
                        k cache;
                        if (sg.bigo.common.j.z(sg.bigo.common.j.z())) {
                            cache = BigoHttpClient.runtimeConfig.getPrimaryCache();
                        } else {
                            cache = BigoHttpClient.runtimeConfig.getFallbackCache();
                        }
                        if (cache != null) {
                            clientBuilder.z(cache);
                        }
                    }
                    if (BigoHttpClient.statConfig != null) {
                        List<o> interceptors = BigoHttpClient.statConfig.getInterceptors();
                        List<o> networkInterceptors = BigoHttpClient.statConfig.getNetworkInterceptors();
                        if (interceptors != null && interceptors.size() > 0) {
                            for (o interceptor : interceptors) {
                                clientBuilder.z(interceptor);
                            }
                        }
                        if (networkInterceptors != null && networkInterceptors.size() > 0) {
                            for (o interceptor : networkInterceptors) {
                                clientBuilder.y(interceptor);
                            }
                        }
                        if (!BigoHttpClient.skipDomainCheck) {
                            List<o> debugInterceptors = BigoHttpClient.statConfig.getDebugInterceptors();
                            List<o> debugNetworkInterceptors = BigoHttpClient.statConfig.getDebugNetworkInterceptors();
                            if (debugInterceptors != null && debugInterceptors.size() > 0) {
                                for (o interceptor : debugInterceptors) {
                                    clientBuilder.z(interceptor);
                                }
                            }
                            if (debugNetworkInterceptors != null && debugNetworkInterceptors.size() > 0) {
                                for (o interceptor : debugNetworkInterceptors) {
                                    clientBuilder.y(interceptor);
                                }
                            }
                        }
                    }
                    clientBuilder.y(20000, TimeUnit.MILLISECONDS);
                    clientBuilder.w(20000, TimeUnit.MILLISECONDS);
                    clientBuilder.v(20000, TimeUnit.MILLISECONDS);
                    this.defaultClient = clientBuilder.z();
                }
            }
            return this.defaultClient;
        }

        public r getClientWithCookies(j cookieJar) {
            // A non-null jar gets a new client on every call, and that client is never cached.
            if (cookieJar != null) {
                r.z clientBuilder = sg.bigo.bigohttp.z.z(getLongClient());
                // w and v change to 300000 and 45000 ms; y is not set here.
                clientBuilder.w(300000, TimeUnit.MILLISECONDS);
                clientBuilder.v(45000, TimeUnit.MILLISECONDS);
                clientBuilder.z(cookieJar);
                return clientBuilder.z();
            }
            // Null jar: one shared client, built once under lockShort with the same two settings.
            synchronized (this.lockShort) {
                if (this.shortClient == null) {
                    r.z clientBuilder = sg.bigo.bigohttp.z.z(getLongClient());
                    clientBuilder.w(300000, TimeUnit.MILLISECONDS);
                    clientBuilder.v(45000, TimeUnit.MILLISECONDS);
                    this.shortClient = clientBuilder.z();
                    return this.shortClient;
                }
                r client = this.shortClient;
                return client;
            }
        }
    }

    /**
     * Order matters. The statics are set first because the forwarders and DnsConfigProvider below
     * receive eventListener and runtimeConfig as they stand now, and isDnsEnabled() reads
     * skipDomainCheck.
     */
    public BigoHttpClient(Context context, HttpConfig config) {
        super(context, config);
        // The ping task is constructed here but not scheduled.
        new PingTask(this);
        setRuntimeConfig(config.getFileCache());
        setEventListener(config.getEventListener());
        setStatConfig(config.getStatConfig());
        setSkipDomainCheck(config.isDebugEnabled());
        sg.bigo.bigohttp.v_2.y configBuilder = new sg.bigo.bigohttp.v_2.y();
        configBuilder.z(!isDnsEnabled());
        configBuilder.z(new sg.bigo.bigohttp.d.z(), new TraceForwarder(eventListener));
        configBuilder.z(new sg.bigo.bigohttp.d.y(), new EventForwarder(eventListener));
        configBuilder.z(new HttpLogBridge());

        HttpRuntimeConfig hStrategyProvider = runtimeConfig;
        // Without a runtime config, no DnsConfigProvider or user agent is registered.
        if (hStrategyProvider != null) {
            configBuilder.z(new DnsConfigProvider(hStrategyProvider, eventListener), new DnsResultForwarder(eventListener));
            configBuilder.z(runtimeConfig.getUserAgent());
        }
        HttpSettings hotfixDeinitializateProvider = statConfig;
        if (hotfixDeinitializateProvider != null) {
            // One StatsDelegate is registered under three roles.
            StatsDelegate userAgentServiceProvider = new StatsDelegate(hotfixDeinitializateProvider);
            configBuilder.z((sg.bigo.bigohttp.b.z) userAgentServiceProvider);
            configBuilder.z((sg.bigo.bigohttp.b.w_2) userAgentServiceProvider);
            configBuilder.z(statConfig.getTokenSource());
            configBuilder.z(new sg.bigo.bigohttp.b.u_2());
            configBuilder.z(statConfig.getDeviceInfoProvider());
            configBuilder.z(statConfig.getLinkdChannel());
            configBuilder.z((sg.bigo.bigohttp.stat.d) userAgentServiceProvider);
        }
        // Runs last, so the builder holds every setting added above.
        sg.bigo.bigohttp.z.y(configBuilder.z(sg.bigo.common.z.y()));
    }

    /**
     * Never null. An empty set is created when there is no runtime config or it has none.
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

    /**
     * Never null. An empty map is created when there is no runtime config or it has none.
     */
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

    @Override
    protected void onInitialize() {
    }

    protected static boolean isDnsEnabled() {
        return skipDomainCheck;
    }

    @Override
    public okhttp3.r getDownloadClient() {
        return clientHolder.getDefaultClient();
    }

    @Override
    public okhttp3.r getLongClient() {
        return clientHolder.getLongClient();
    }

    @Override
    public okhttp3.r getClientWithCookies(j cookieJar) {
        return clientHolder.getClientWithCookies(cookieJar);
    }

    /**
     * Uses the shared null-jar client, so its 300000 and 45000 ms settings apply. User-Agent is
     * added first and the caller headers after it.
     */
    @Override
    public b0 execute(@NonNull String url, @NonNull t body, Map<String, String> headers) throws IOException {
        s.z builder = new a0().y(url);
        builder.z(body);
        builder.z("User-Agent", userAgent);

        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.z(entry.getKey(), entry.getValue());
            }
        }
        return getClientWithCookies(null).z(builder.z()).y();
    }

    /**
     * userAgent changes only for a non-null config; otherwise it keeps the value an earlier
     * instance set, or null.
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

    private static void setSkipDomainCheck(boolean skip) {
        skipDomainCheck = skip;
    }
}
