/*
 * Supplies a Sock5 config with an initially empty URL list, returned as the stored list itself;
 * switch is 0 and tags are empty.
 */
package app.backup.config;

import java.util.ArrayList;

import sg.bigo.overwall.config.ISock5Config;

public class DefaultSock5Config extends ISock5Config {
    protected ArrayList<String> urls = new ArrayList<>();

    @Override
    public ArrayList<String> getUrls() {
        return urls;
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
