/*
 * Supplies an HTTP LBS config with empty HTTP and HTTPS URLs, switch 0, empty tags, and false for
 * every isSupport check: HTTP, HTTPS and TCP.
 */
package app.backup.config;

import sg.bigo.overwall.config.IHttpLbsConfig;

public class DefaultHttpLbsConfig extends IHttpLbsConfig {
    @Override
    public String getRandomHttpUrl() {
        return "";
    }

    @Override
    public String getRandomHttpsUrl() {
        return "";
    }

    @Override
    public int getSwitch() {
        return 0;
    }

    @Override
    public String getTags() {
        return "";
    }

    @Override
    public boolean isSupportHttp() {
        return false;
    }

    @Override
    public boolean isSupportHttps() {
        return false;
    }

    @Override
    public boolean isSupportTCP() {
        return false;
    }
}
