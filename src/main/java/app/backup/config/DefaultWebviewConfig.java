/*
 * Supplies a webview white list that starts empty and is private, so it changes only through the
 * list that getWhiteList returns; switch is 0 and tags are empty.
 */
package app.backup.config;

import java.util.ArrayList;

import sg.bigo.overwall.config.IWebviewConfig;

public class DefaultWebviewConfig extends IWebviewConfig {
    private ArrayList<String> whiteList = new ArrayList<>();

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
