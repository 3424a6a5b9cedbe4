/*
 * Supplies TLS settings with empty LBS and linkd IP-port lists, returned as the stored lists, plus
 * empty cert and cert MD5 strings, switch 0 and empty tags.
 */
package app.backup.config;

import java.util.ArrayList;

import sg.bigo.overwall.config.IIpPort;
import sg.bigo.overwall.config.ITlsConfig;

public class DefaultTlsConfig extends ITlsConfig {
    protected ArrayList<IIpPort> randomLbsIpList = new ArrayList<>();
    protected ArrayList<IIpPort> randomLinkdIpList = new ArrayList<>();

    @Override
    public ArrayList<IIpPort> getRandomLbsIpList() {
        return randomLbsIpList;
    }

    @Override
    public ArrayList<IIpPort> getRandomLinkdIpList() {
        return randomLinkdIpList;
    }

    /**
     * Both cert getters return empty strings, never null.
     */
    @Override
    public String getCert() {
        return "";
    }

    @Override
    public String getCertMd5() {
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
