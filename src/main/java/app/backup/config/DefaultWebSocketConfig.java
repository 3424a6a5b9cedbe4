/*
 * Supplies a WebSocket config with an initially empty domain list, returned as the stored list
 * itself; switch is 0 and tags are empty.
 */
package app.backup.config;

import java.util.ArrayList;

import sg.bigo.overwall.config.IWebSocketConfig;

public class DefaultWebSocketConfig extends IWebSocketConfig {
    protected ArrayList<String> domainList = new ArrayList<>();

    @Override
    public ArrayList<String> getDomainList() {
        return domainList;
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
