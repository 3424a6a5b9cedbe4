/*
 * Supplies an FCM config with an initially empty sender list, returned as the stored list itself;
 * switch is 0 and tags are empty.
 */
package app.backup.config;

import java.util.ArrayList;

import sg.bigo.overwall.config.IFcmConfig;

public class DefaultFcmConfig extends IFcmConfig {
    protected ArrayList<String> senders = new ArrayList<>();

    @Override
    public ArrayList<String> getSender() {
        return senders;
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
