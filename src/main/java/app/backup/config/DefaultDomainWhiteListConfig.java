/*
 * Supplies an initially empty domain white list, returned as the stored list itself so additions
 * persist; switch is 0 and tags are empty.
 */
package app.backup.config;

import java.util.ArrayList;

import sg.bigo.overwall.config.IDomainWhiteListConfig;

public class DefaultDomainWhiteListConfig extends IDomainWhiteListConfig {
    protected ArrayList<String> whiteList = new ArrayList<>();

    @Override
    public ArrayList<String> getWhiteList() {
        return whiteList;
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
