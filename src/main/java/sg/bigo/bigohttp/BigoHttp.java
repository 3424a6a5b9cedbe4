/*
 * Builds OkHttp client builders from one process-wide BigoHttpConfig plus a per-client HttpConfig
 * of feature flags. init must run once before any builder is made: it records the app context,
 * stores the config in BigoHttpHolder and, when a stat reporter exists, hooks up statistics
 * collection. createBuilder then adds each interceptor only when its flag is on and the global
 * config supplies the matching provider, and the order of adding sets the order they run in.
 * Builders that use DNS share one lazily created resolver.
 */
package sg.bigo.bigohttp;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import sg.bigo.bigohttp.auth.TokenInterceptor;
import sg.bigo.bigohttp.dns.HttpDnsConfig;
import sg.bigo.bigohttp.dns.HttpDnsManager;
import sg.bigo.bigohttp.dns.HttpDnsResolver;
import sg.bigo.bigohttp.interceptor.CommonInterceptor;
import sg.bigo.bigohttp.interceptor.LoggingInterceptor;
import sg.bigo.bigohttp.interceptor.NetworkLogInterceptor;
import sg.bigo.bigohttp.interceptor.NullPointerInterceptor;
import sg.bigo.bigohttp.interceptor.PermissionInterceptor;
import sg.bigo.bigohttp.interceptor.RequestSigningInterceptor;
import sg.bigo.bigohttp.linkd.LinkdHookInterceptor;
import sg.bigo.bigohttp.metrics.HostReplaceInterceptor;
import sg.bigo.bigohttp.pool.HostRewriteInterceptor;
import sg.bigo.bigohttp.port.RetryInterceptor;
import sg.bigo.bigohttp.stat.HttpStatInitializer;
import sg.bigo.bigohttp.stat.HttpStatManager;
import sg.bigo.bigohttp.stat.ServerIpInterceptor;
import sg.bigo.bigohttp.stat.TimingInterceptor;
import sg.bigo.bigohttp.util.AppContext;

public class BigoHttp {

    /**
     * Shared by every builder that uses DNS; created on first need by getDnsResolver and never
     * replaced.
     */
    private static HttpDnsResolver dnsResolver;
    /**
     * Set only as init's last step, so if an earlier step throws, isInitialized stays false.
     */
    private static boolean initialized = false;

    @SuppressWarnings("WeakerAccess")
    static boolean isInitialized() {
        return initialized;
    }

    /**
     * Uses a fresh HttpConfig, so each feature follows that class's default flag values; it still
     * throws before init.
     */
    public static OkHttpClient.Builder createDefaultBuilder() {
        return createBuilder(new HttpConfig());
    }

    public static OkHttpClient.Builder createBuilder(HttpConfig config) {
        // Checks for a stored config rather than the initialized flag; without one nothing can be
        // built, so callers must run init first.
        if (!BigoHttpHolder.hasInstance()) {
            throw new RuntimeException("you should call init first!");
        }
        BigoHttpConfig bigoConfig = BigoHttpHolder.getInstance();
        // The DNS resolver needs both the dns flag and a DNS config in the global config.
        boolean enableDns = config.isDnsEnabled() && hasDnsConfig();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (enableDns) {
            builder.dns(getDnsResolver(bigoConfig));
        }
        // A non-null client name wins over the global tag, e.g. a null name with tag "app" gives
        // "app"; it reaches the signing interceptor only as the user agent.
        String tag = config.getName() == null ? bigoConfig.getTag() : config.getName();
        // Added first, so it runs before every other application interceptor, because OkHttp runs
        // application interceptors in the order they were added.
        if (hasLinkdChannel() && config.isLinkdEnabled()) {
            builder.addInterceptor(new LinkdHookInterceptor(bigoConfig.getLinkdChannel(),
                    config.isTokenEnabled()));
        }

        if (hasStatConfig() && config.isStatEnabled()) {
            // Timing wraps the whole call as an application interceptor, while ServerIpInterceptor
            // sits on the network side, where OkHttp provides the live connection.
            builder.addInterceptor(new TimingInterceptor());
            builder.addNetworkInterceptor(new ServerIpInterceptor());
        }
        builder.addInterceptor(new NullPointerInterceptor());
        builder.addInterceptor(new PermissionInterceptor());
        builder.addInterceptor(new CommonInterceptor());
        // This needs the token flag and a token source. shouldCheckHost returns false whenever this
        // holds, so this interceptor and RetryInterceptor are never both added.
        if (hasTokenSource() && config.isTokenEnabled()) {
            // The token flag is always set inside this branch, so the token source is always passed.
            builder.addInterceptor(new TokenInterceptor(config.isTokenEnabled() ? bigoConfig.getTokenSource() : null));
        }
        // Always added; each argument is null when its flag is off, e.g. with the sign flag off no
        // signer is passed while the tag may still be sent.
        builder.addInterceptor(new RequestSigningInterceptor(
                config.isUserAgentEnabled() ? tag : null,
                config.isCommonParamsEnabled() ? bigoConfig.getDeviceInfoProvider() : null,
                config.isSignEnabled() ? bigoConfig.getSigner() : null,
                config.isAuthHashEnabled() ? bigoConfig.getAuthKeyProvider() : null));
        // Host replacement is added before host rewriting, so the rewrite resolves whatever host
        // replacement left in the URL.
        if (config.isHostReplaceEnabled() && hasHostMapProvider()) {
            builder.addInterceptor(new HostReplaceInterceptor());
        }
        if (config.isHostRewriteEnabled() && hasHostResolver()) {
            builder.addInterceptor(new HostRewriteInterceptor());
        }
        // Retry needs the retry flag, a port map provider, and either the token flag off or no
        // token source.
        if (config.isRetryEnabled() && hasPortMapProvider()
                && shouldCheckHost(config)) {
            builder.addInterceptor(new RetryInterceptor());
        }
        builder.addNetworkInterceptor(new LoggingInterceptor());
        if (!BigoHttpHolder.isRelease()) builder.addNetworkInterceptor(new NetworkLogInterceptor());
        // The connect timeout is fixed at five seconds here; callers can override it on the
        // returned builder before build().
        builder.connectTimeout(5, TimeUnit.SECONDS);
        return builder;
    }

    /**
     * Copies an existing client's settings, interceptors included, through OkHttp; it adds nothing
     * of its own and does not need init.
     */
    public static OkHttpClient.Builder newBuilder(OkHttpClient client) {
        return client.newBuilder();
    }

    /**
     * Lazily creates one resolver shared by all builders. Synchronized so that concurrent callers
     * create only one. The query mode is set only on that first creation, from the DNS config's
     * getQueryMode().
     */
    private static synchronized HttpDnsResolver getDnsResolver(BigoHttpConfig config) {
        if (dnsResolver == null) {
            HttpDnsConfig dnsConfig = config.getDnsConfig();
            if (dnsConfig != null) {
                HttpDnsManager.setQueryMode(dnsConfig.getQueryMode());
            }
            dnsResolver = new HttpDnsResolver();
        }
        return dnsResolver;
    }

    /**
     * Each has-check below reads the holder anew and returns false when no config is stored or the
     * getter yields null.
     */
    private static boolean hasTokenSource() {
        BigoHttpConfig bigoConfig = BigoHttpHolder.getInstance();
        return bigoConfig != null && bigoConfig.getTokenSource() != null;
    }

    private static boolean hasPortMapProvider() {
        BigoHttpConfig bigoConfig = BigoHttpHolder.getInstance();
        return bigoConfig != null && bigoConfig.getPortMapProvider() != null;
    }

    private static boolean hasStatConfig() {
        BigoHttpConfig bigoConfig = BigoHttpHolder.getInstance();
        return bigoConfig != null && bigoConfig.getStatReporter() != null;
    }

    private static boolean hasLinkdChannel() {
        BigoHttpConfig bigoConfig = BigoHttpHolder.getInstance();
        return bigoConfig != null && bigoConfig.getLinkdChannel() != null;
    }

    private static boolean hasHostResolver() {
        BigoHttpConfig bigoConfig = BigoHttpHolder.getInstance();
        return bigoConfig != null && bigoConfig.getHostResolver() != null;
    }

    private static boolean hasDnsConfig() {
        BigoHttpConfig bigoConfig = BigoHttpHolder.getInstance();
        return bigoConfig != null && bigoConfig.getDnsConfig() != null;
    }

    private static boolean hasHostMapProvider() {
        BigoHttpConfig bigoConfig = BigoHttpHolder.getInstance();
        return bigoConfig != null && bigoConfig.getHostMappingProvider() != null;
    }

    /**
     * True when the token flag is off. Otherwise it is true only if a config exists and has no token
     * source.
     */
    private static boolean shouldCheckHost(HttpConfig config) {
        if (!config.isTokenEnabled()) {
            return true;
        }
        BigoHttpConfig bigoConfig = BigoHttpHolder.getInstance();
        if (bigoConfig == null) return false;
        return bigoConfig.getTokenSource() == null;
    }

    /**
     * Synchronized so two racing calls cannot both pass the once-only check; any later call
     * throws.
     */
    public synchronized static void init(@NonNull BigoHttpConfig config) {
        if (isInitialized()) {
            throw new RuntimeException("BigoHttpClient can only init once!");
        }
        AppContext.setContext(config.getContext());
        // The holder must be set before hasStatConfig, which reads the config back from
        // BigoHttpHolder, not from the argument.
        BigoHttpHolder.setInstance(config);
        if (hasStatConfig()) {
            HttpStatManager.getInstance().setCollectCallback(config.getStatReporter());
            // Casts the application context to Application, so the config's context must come from
            // a running Android app.
            HttpStatInitializer.init((Application) config.getContext().getApplicationContext());
        }
        initialized = true;
    }
}
