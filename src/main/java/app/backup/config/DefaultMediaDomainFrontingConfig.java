/*
 * Supplies a media domain-fronting config whose front-domain list starts empty and is returned as
 * the stored list; the domain and tags are empty strings and switch is 0.
 */
package app.backup.config;

import java.util.ArrayList;

import sg.bigo.overwall.config.IMediaDomainFrontingConfig;

public class DefaultMediaDomainFrontingConfig extends IMediaDomainFrontingConfig {
    protected ArrayList<String> frontDomains = new ArrayList<>();

    @Override
    public ArrayList<String> getFrontDomains() {
        return frontDomains;
    }

    @Override
    public String getDomain() {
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
