/*
 * Holds the settings for the web cache: cache size, version, app name, web app ids, domains,
 * request URL and an enabled flag. Instances are created only through Builder. Its build() makes a
 * fresh object and copies each builder field onto it through the setters. The request task reads
 * the ids, URL, app name, version and platform from it.
 */
package sg.bigo.webcache.cache;

import java.util.List;

public class CacheConfig {
    private int cacheSize;
    private String version;
    private int appId;
    private String appName;
    /**
     * Web app ids to query; WebAppRequestTask sends one request per entry and does nothing when
     * the list is null or empty.
     */
    private List<Integer> appIds; // support multiple app id.
    private List<String> domains;
    /**
     * Endpoint that WebAppRequestTask sends its requests to; an empty value makes that task return
     * without sending.
     */
    private String url;
    private boolean enabled = false; // enable or disable cache resources.

    /**
     * Fixed value; it is sent as the "platform" field of each request body.
     */
    public String getPlatform() { return "android"; };

    public List<Integer> getAppIds() {
        return appIds;
    }

    public void reset(int v) {
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getCacheSize() {
        // Zero means unset and falls back to a default, e.g. 0 gives 20 * 1024 * 1024 = 20971520.
        return cacheSize == 0 ? 20 * 1024 * 1024 : cacheSize;
    }

    public List<String> getDomains() {
        return domains;
    }

    public String getVersion() {
        return version;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * Private so that instances come only from builder().
     */
    private CacheConfig() {
    }

    public static class Builder {
        private int cacheSize;
        private String version;
        private int appId;
        private String appName;
        private boolean enabled = false;
        private List<Integer> appIds;
        private List<String> domains;
        private String url;

        private int reserved;

        private Builder() {
        }

        public Builder setDomains(List<String> domains) {
            this.domains = domains;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * The setters assign the builder's list references directly, so the config shares the same
         * domains and appIds lists as the builder.
         */
        public CacheConfig build() {
            CacheConfig config = new CacheConfig();
            config.setAppId(appId);
            config.setCacheSize(cacheSize);
            config.setVersion(version);
            config.setAppName(appName);
            config.reset(reserved);
            config.setDomains(domains);
            config.setAppIds(appIds);
            config.setUrl(url);
            config.setEnabled(enabled);
            return config;
        }
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppIds(List<Integer> appIds) {
        this.appIds = appIds;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
