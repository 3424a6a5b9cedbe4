/*
 * Carries feature switches for the HTTP client, each read through its own getter. The nested
 * Builder mutates a single HttpConfig and build() returns that instance, with no validation, so
 * every switch left alone reads as enabled.
 */
package sg.bigo.bigohttp;

/**
 * Every flag starts true, and the builder can only switch flags off. No builder method touches
 * name, hostRewriteEnabled, dnsEnabled or userAgentEnabled, so they keep their defaults and name stays null.
 */
public class HttpConfig {
    private String name = null;
    private boolean userAgentEnabled = true;
    private boolean commonParamsEnabled = true;
    private boolean signEnabled = true;
    private boolean tokenEnabled = true;
    private boolean authHashEnabled = true;
    private boolean hostRewriteEnabled = true;
    private boolean dnsEnabled = true;
    private boolean retryEnabled = true;
    private boolean linkdEnabled = true;
    private boolean statEnabled = true;
    private boolean hostReplaceEnabled = true;

    public boolean isSignEnabled() {
        return signEnabled;
    }

    public boolean isStatEnabled() {
        return statEnabled;
    }

    public boolean isTokenEnabled() {
        return tokenEnabled;
    }

    public boolean isUserAgentEnabled() {
        return userAgentEnabled;
    }

    public boolean isLinkdEnabled() {
        return linkdEnabled;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public boolean isHostRewriteEnabled() {
        return hostRewriteEnabled;
    }

    public boolean isHostReplaceEnabled() {
        return hostReplaceEnabled;
    }

    public boolean isCommonParamsEnabled() {
        return commonParamsEnabled;
    }

    public boolean isAuthHashEnabled() {
        return authHashEnabled;
    }

    public boolean isDnsEnabled() {
        return dnsEnabled;
    }

    public String getName() {
        return name;
    }


    /**
     * A fresh Builder whose build() is called at once gives a config with every switch on.
     */
    public static class Builder {
        /**
         * Created along with the builder, so disabling a flag after build() still changes the
         * returned config, and repeated build() calls return the same object.
         */
        HttpConfig config = new HttpConfig();

        /**
         * Calling any disable method twice has the same effect as calling it once.
         */
        public Builder disableSign() {
            config.signEnabled = false;
            return this;
        }


        public Builder disableStat() {
            config.statEnabled = false;
            return this;
        }

        public Builder disableToken() {
            config.tokenEnabled = false;
            return this;
        }


        public Builder disableRetry() {
            config.retryEnabled = false;
            return this;
        }

        public Builder disableLinkd() {
            config.linkdEnabled = false;
            return this;
        }

        public Builder disableHostReplace() {
            config.hostReplaceEnabled = false;
            return this;
        }


        public Builder disableCommonParams() {
            config.commonParamsEnabled = false;
            return this;
        }

        public Builder disableAuthHash() {
            config.authHashEnabled = false;
            return this;
        }


        public HttpConfig build() {
            return config;
        }
    }
}
