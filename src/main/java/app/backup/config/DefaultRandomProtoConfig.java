/*
 * Supplies a random-proto config whose minimum and maximum are both 0, with switch 0 and empty
 * tags.
 */
package app.backup.config;

import sg.bigo.overwall.config.IRandomProtoConfig;

public class DefaultRandomProtoConfig extends IRandomProtoConfig {
    @Override
    public int getMax() {
        return 0;
    }

    @Override
    public int getMin() {
        return 0;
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
