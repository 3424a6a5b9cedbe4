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
 * Only ConfigBuilder makes instances, and any value not set stays null. Note that getDnsConfig
 * returns the DnsResolver and getDnsResolver returns the HttpDnsConfig.
 */
public class BigoHttpConfig {
    private Context context = null;
    private String tag = "BigoHttpClient";
    private boolean enabled = true;
    private DeviceInfoProvider listener = null;
    private TokenSource reporter = null;
    private StringSigner eventHandler = null;
    private AuthKeyProvider securityConfig = null;
    private HostResolver connectionPool = null;
    private HostRewriteListener poolParams = null;
    private HttpDnsConfig dnsResolver = null;
    private DnsResolver dnsConfig = null;
    private HttpDnsListener dnsListener = null;
    private CounterMapProvider dispatcher = null;
    private StatBatchCallback statReporter = null;
    private LinkdChannel uploader = null;
    private HostMappingProvider metrics = null;
    private HostReplaceListener metricsListener = null;

    public HostReplaceListener getMetricsListener() {
        return metricsListener;
    }

    public HostMappingProvider getMetrics() {
        return metrics;
    }

    public HostRewriteListener getPoolParams() {
        return poolParams;
    }

    public LinkdChannel getUploader() {
        return uploader;
    }

    public CounterMapProvider getDispatcher() {
        return dispatcher;
    }

    public StatBatchCallback getStatReporter() {
        return statReporter;
    }

    public HostResolver getConnectionPool() {
        return connectionPool;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public StringSigner getEventHandler() {
        return eventHandler;
    }

    public TokenSource getReporter() {
        return reporter;
    }

    /**
     * The token source is what supplies the bigo-cookie header.
     */
    public TokenSource getCookieProvider() {
        return reporter;
    }

    public String getTag() {
        return tag;
    }

    public HttpDnsListener getDnsListener() {
        return dnsListener;
    }

    public Context getContext() {
        return context;
    }

    public DnsResolver getDnsConfig() {
        return dnsConfig;
    }

    public HttpDnsConfig getDnsResolver() {
        return dnsResolver;
    }

    public DeviceInfoProvider getListener() {
        return listener;
    }

    private BigoHttpConfig() {
    }

    public AuthKeyProvider getSecurityConfig() {
        return securityConfig;
    }

    public static class ConfigBuilder {
        /**
         * Every setter changes this one object, and build() returns it without a copy, so setter
         * calls after build() still change the returned config.
         */
        BigoHttpConfig config = new BigoHttpConfig();

        /**
         * Keeps the application context, not the given one.
         */
        public BigoHttpConfig build(@NonNull Context context) {
            config.context = context.getApplicationContext();
            return config;
        }

        public BigoHttpConfig.ConfigBuilder setTag(String tag) {
            config.tag = tag;
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setEnabled(boolean enable) {
            // The stored flag is the inverse of the argument
            config.enabled = !enable;
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setListener(DeviceInfoProvider listener) {
            config.listener = listener;
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setInterceptor(TokenSource reporter) {
            config.reporter = reporter;
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setEventHandler(StringSigner eventHandler) {
            config.eventHandler = eventHandler;
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setSecurityConfig(AuthKeyProvider securityConfig) {
            config.securityConfig = securityConfig;
            return this;
        }

        /**
         * This goes straight to the static BigoHttpLog, not into this config.
         */
        public BigoHttpConfig.ConfigBuilder setLogger(EventReporter logger) {
            BigoHttpLog.setLogger(logger);
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setConnection(HostResolver connectionPool, HostRewriteListener poolParams) {
            config.connectionPool = connectionPool;
            config.poolParams = poolParams;
            return this;
        }

        /**
         * dnsConfig is taken from dnsResolver.getListener(). A null resolver leaves any earlier
         * dnsConfig in place.
         */
        public BigoHttpConfig.ConfigBuilder setDns(HttpDnsConfig dnsResolver, HttpDnsListener dnsListener) {
            config.dnsResolver = dnsResolver;
            config.dnsListener = dnsListener;
            if(dnsResolver!=null){
                config.dnsConfig = dnsResolver.getListener();
            }
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setDispatcher(CounterMapProvider dispatcher) {
            config.dispatcher = dispatcher;
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setStatReporter(StatBatchCallback statReporter) {
            config.statReporter = statReporter;
            return this;
        }


        public BigoHttpConfig.ConfigBuilder setUploader(LinkdChannel uploader) {
            config.uploader = uploader;
            return this;
        }

        public BigoHttpConfig.ConfigBuilder setMetrics(HostMappingProvider metrics, HostReplaceListener metricsListener) {
            config.metrics = metrics;
            config.metricsListener = metricsListener;
            return this;
        }


    }
}
