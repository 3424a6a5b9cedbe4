/*
 * Supplies a domain config whose log and statistics URLs and tags are all empty strings and whose
 * switch value is 0.
 */
package app.backup.config;

import sg.bigo.overwall.config.IDomainConfig;

public class DefaultDomainConfig extends IDomainConfig {
    @Override
    public String getRandomLogUrl() {
        return "";
    }

    @Override
    public String getRandomStatisticsUrl() {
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
