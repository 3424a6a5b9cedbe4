package sg.bigo.bigohttp;

/**
 * Every flag starts true, and the builder can only switch flags off. No builder method touches
 * name, logEnabled, statEnabled or cacheEnabled, so they keep their defaults and name stays null.
 */
public class HttpConfig {
    private String name = null;
    private boolean cacheEnabled = true;
    private boolean redirectEnabled = true;
    private boolean retryEnabled = true;
    private boolean gzipEnabled = true;
    private boolean dnsEnabled = true;
    private boolean logEnabled = true;
    private boolean statEnabled = true;
    private boolean http2Enabled = true;
    private boolean keepAlive = true;
    private boolean proxyEnabled = true;
    private boolean ipv6Enabled = true;

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public boolean isGzipEnabled() {
        return gzipEnabled;
    }

    public boolean isSslVerify() {
        return cacheEnabled;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isHttp2Enabled() {
        return http2Enabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isIpv6Enabled() {
        return ipv6Enabled;
    }

    public boolean isRedirectEnabled() {
        return redirectEnabled;
    }

    public boolean isDnsEnabled() {
        return dnsEnabled;
    }

    public boolean isStatEnabled() {
        return statEnabled;
    }

    public String getName() {
        return name;
    }


    public static class Builder {
        HttpConfig config = new HttpConfig();

        public Builder disableRetry() {
            config.retryEnabled = false;
            return this;
        }


        public Builder disableProxy() {
            config.proxyEnabled = false;
            return this;
        }

        public Builder disableGzip() {
            config.gzipEnabled = false;
            return this;
        }


        public Builder disableHttp2() {
            config.http2Enabled = false;
            return this;
        }

        public Builder disableKeepAlive() {
            config.keepAlive = false;
            return this;
        }

        public Builder disableIpv6() {
            config.ipv6Enabled = false;
            return this;
        }


        public Builder disableRedirect() {
            config.redirectEnabled = false;
            return this;
        }

        public Builder disableDns() {
            config.dnsEnabled = false;
            return this;
        }


        /**
         * Returns the same object on each call, so later disable calls still change it.
         */
        public HttpConfig build() {
            return config;
        }
    }
}
