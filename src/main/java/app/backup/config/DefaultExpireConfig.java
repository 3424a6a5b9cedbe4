/*
 * Supplies a fixed expire value of 1800, a switch value of 0 and empty tags.
 */
package app.backup.config;

import sg.bigo.overwall.config.IExpireConfig;

public class DefaultExpireConfig extends IExpireConfig {
    @Override
    public long getExpire() {
        return 1800;
    }

    @Override
    public int getSwitch() {
        return 0;
    }

    @Override
    public String getTags() {
        return "";
    }
}
