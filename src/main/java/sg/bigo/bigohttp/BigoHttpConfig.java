/*
 * Holds the HTTP client's settings and callback providers, filled in through the nested
 * ConfigBuilder and read back through plain getters. Every setter writes straight into the
 * builder's one config object and returns the builder for chaining. build() stores the application
 * context and returns that same object, so a setter called after build() still changes it. tag and
 * release start with non-null defaults, and the logger goes to BigoHttpLog instead of being stored
 * here.
 */
package sg.bigo.bigohttp;

import android.content.Context;

import androidx.annotation.NonNull;

import sg.bigo.bigohttp.auth.TokenSource;
import sg.bigo.bigohttp.callbacks.AuthKeyProvider;
import sg.bigo.bigohttp.callbacks.CounterMapProvider;
import sg.bigo.bigohttp.callbacks.DeviceInfoProvider;
import sg.bigo.bigohttp.callbacks.EventReporter;
import sg.bigo.bigohttp.callbacks.StringSigner;
import sg.bigo.bigohttp.dns.DnsResolver;
import sg.bigo.bigohttp.dns.HttpDnsConfig;
import sg.bigo.bigohttp.dns.HttpDnsListener;
import sg.bigo.bigohttp.linkd.LinkdChannel;
import sg.bigo.bigohttp.metrics.HostMappingProvider;
import sg.bigo.bigohttp.metrics.HostReplaceListener;
import sg.bigo.bigohttp.pool.HostResolver;
import sg.bigo.bigohttp.pool.HostRewriteListener;
import sg.bigo.bigohttp.stat.StatBatchCallback;

/**
 * Only ConfigBuilder makes instances, and any value not set stays null.
 */
public class BigoHttpConfig {
    private Context context = null;
    /**
     * Default tag used until setTag() is called; setTag(null) stores null rather than restoring
     * this value.
     */
    private String tag = "BigoHttpClient";
    /**
     * Starts true, so a config never given setDebug(true) reports itself as a release build.
     */
    private boolean release = true;
    private DeviceInfoProvider deviceInfoProvider = null;
    /**
     * Returned by both getTokenSource() and getCookieProvider(), so the two always agree.
     */
    private TokenSource tokenSource = null;
    private StringSigner signer = null;
    private AuthKeyProvider authKeyProvider = null;
    private HostResolver hostResolver = null;
    private HostRewriteListener hostRewriteListener = null;
    private HttpDnsConfig dnsConfig = null;
    /**
     * Only setDns() fills this, copying it from the DNS config rather than taking a resolver
     * directly.
     */
    private DnsResolver dnsResolver = null;
    private HttpDnsListener dnsListener = null;
    private CounterMapProvider portMapProvider = null;
    private StatBatchCallback statReporter = null;
    private LinkdChannel linkdChannel = null;
    private HostMappingProvider hostMappingProvider = null;
    private HostReplaceListener hostReplaceListener = null;

    public HostReplaceListener getHostReplaceListener() {
        return hostReplaceListener;
    }

    public HostMappingProvider getHostMappingProvider() {
        return hostMappingProvider;
    }

    public HostRewriteListener getHostRewriteListener() {
        return hostRewriteListener;
    }

    public LinkdChannel getLinkdChannel() {
        return linkdChannel;
    }

    public CounterMapProvider getPortMapProvider() {
        return portMapProvider;
    }

    public StatBatchCallback getStatReporter() {
        return statReporter;
    }

    public HostResolver getHostResolver() {
        return hostResolver;
    }

    public boolean isRelease() {
        return release;
    }

    public StringSigner getSigner() {
        return signer;
    }

    public TokenSource getTokenSource() {
        return tokenSource;
    }

    /**
     * The token source is what supplies the bigo-cookie header.
     */
    public TokenSource getCookieProvider() {
        return tokenSource;
    }

    public String getTag() {
        return tag;
    }

    public HttpDnsListener getDnsListener() {
        return dnsListener;
    }

    /**
     * Holds the application context from build(), never the Activity or other context passed in.
     */
    public Context getContext() {
        return context;
    }

    public DnsResolver getDnsResolver() {
        return dnsResolver;
    }

    public HttpDnsConfig getDnsConfig() {
        return dnsConfig;
    }

    public DeviceInfoProvider getDeviceInfoProvider() {
        return deviceInfoProvider;
    }

    private BigoHttpConfig() {
    }

    public AuthKeyProvider getAuthKeyProvider() {
        return authKeyProvider;
    }

    public static class ConfigBuilder {
        /**
         * Created along with the builder, so each builder yields one config; calling build() twice
         * returns the same object with the context set again.
         */
        BigoHttpConfig config = new BigoHttpConfig();

        /**
         * A null context throws NullPointerException; only getApplicationContext() is kept, so an
         * Activity passed here is not retained.
         */
        public BigoHttpConfig build(@NonNull Context context) {
            config.context = context.getApplicationContext();
            return config;
        }

        public BigoHttpConfig.ConfigBuilder setTag(String tag) {
            config.tag = tag;
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setDebug(boolean debug) {
            // The stored flag is the inverse of the argument
            config.release = !debug;
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setDeviceInfoProvider(DeviceInfoProvider deviceInfoProvider) {
            config.deviceInfoProvider = deviceInfoProvider;
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setTokenSource(TokenSource tokenSource) {
            config.tokenSource = tokenSource;
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setSigner(StringSigner signer) {
            config.signer = signer;
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setAuthKeyProvider(AuthKeyProvider authKeyProvider) {
            config.authKeyProvider = authKeyProvider;
            return this;
        }

        /**
         * Installs the logger process-wide in BigoHttpLog rather than on this config, so it takes
         * effect at once, even before build(), and replaces the logger for every other config too.
         */
        public BigoHttpConfig.ConfigBuilder setLogger(EventReporter logger) {
            BigoHttpLog.setLogger(logger);
            return this;
        }

        /**
         * Both values are replaced together; passing null for either one clears it.
         */
        public BigoHttpConfig.ConfigBuilder setHostRewrite(HostResolver hostResolver, HostRewriteListener hostRewriteListener) {
            config.hostResolver = hostResolver;
            config.hostRewriteListener = hostRewriteListener;
            return this;
        }

        /**
         * dnsResolver is taken from dnsConfig.getDnsResolver(). A null dnsConfig leaves any earlier
         * dnsResolver in place.
         */
        public BigoHttpConfig.ConfigBuilder setDns(HttpDnsConfig dnsConfig, HttpDnsListener dnsListener) {
            config.dnsConfig = dnsConfig;
            config.dnsListener = dnsListener;
            if(dnsConfig!=null){
                config.dnsResolver = dnsConfig.getDnsResolver();
            }
            return this;
        }

        /**
         * Stored as given and returned by getPortMapProvider(); the builder does not check for
         * null.
         */
        public BigoHttpConfig.ConfigBuilder setPortMapProvider(CounterMapProvider portMapProvider) {
            config.portMapProvider = portMapProvider;
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setStatReporter(StatBatchCallback statReporter) {
            config.statReporter = statReporter;
            return this;
        }


        public BigoHttpConfig.ConfigBuilder setLinkdChannel(LinkdChannel linkdChannel) {
            config.linkdChannel = linkdChannel;
            return this;
        }

        /**
         * Sets the mapping provider and its listener as a pair; null clears either one.
         */
        public BigoHttpConfig.ConfigBuilder setHostReplace(HostMappingProvider hostMappingProvider, HostReplaceListener hostReplaceListener) {
            config.hostMappingProvider = hostMappingProvider;
            config.hostReplaceListener = hostReplaceListener;
            return this;
        }


    }
}
