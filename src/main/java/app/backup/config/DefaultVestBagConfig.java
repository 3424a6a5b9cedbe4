/*
 * Supplies a VestBag config whose config string and tags are empty and whose switch value is 0.
 */
package app.backup.config;

import sg.bigo.overwall.config.IVestBagConfig;

public class DefaultVestBagConfig extends IVestBagConfig{

    @Override
    public String getConfigStr() {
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
}
