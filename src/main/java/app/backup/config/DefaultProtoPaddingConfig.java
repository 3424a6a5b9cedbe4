/*
 * Supplies padding settings that start empty: head and tail URI lists with no entries, an empty
 * identity, minimum and maximum length both 0, switch 0, empty tags, and false for HTTP, TCP, TLS
 * and UDP support.
 */
package app.backup.config;

import java.util.ArrayList;

import sg.bigo.overwall.config.IProtoPaddingConfig;

public class DefaultProtoPaddingConfig extends IProtoPaddingConfig {
    /**
     * These lists are private, unlike the protected lists in the sibling defaults, so subclasses
     * reach them only through the getters, which return the stored lists themselves.
     */
    private ArrayList<String> tailUris = new ArrayList<>();
    private ArrayList<String> headUris = new ArrayList<>();

    @Override
    public ArrayList<String> getHeadUris() {
        return headUris;
    }

    @Override
    public ArrayList<String> getTailUris() {
        return tailUris;
    }

    @Override
    public String getIdentity() {
        return "";
    }

    @Override
    public int getMaxLen() {
        return 0;
    }

    @Override
    public int getMinLen() {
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

    @Override
    public boolean isSupportHttp() {
        return false;
    }

    @Override
    public boolean isSupportTcp() {
        return false;
    }

    @Override
    public boolean isSupportTls() {
        return false;
    }

    @Override
    public boolean isSupportUdp() {
        return false;
    }
}
