/*
 * Supplies an IBackupLbsConfig whose five list getters hand out this instance's own lists, which
 * start empty, while both version getters and getSwitch return 0 and getTags returns an empty
 * string.
 */
package app.backup.config;

import java.util.ArrayList;

import sg.bigo.overwall.config.IBackupLbsConfig;

public class BackupLbsConfig extends IBackupLbsConfig {
    /**
     * The getters return these same list objects, not copies, so entries added through a returned
     * list or by a subclass show up in every later call.
     */
    protected ArrayList<String> backupIps = new ArrayList<>();
    protected ArrayList<String> hardcodeIps = new ArrayList<>();
    protected ArrayList<String> hostNames = new ArrayList<>();
    protected ArrayList<String> ipUrls = new ArrayList<>();
    protected ArrayList<Short> ports = new ArrayList<>();

    @Override
    public short getBackupIpVersion() {
        return 0;
    }

    @Override
    public ArrayList<String> getBackupIps() {
        return backupIps;
    }

    @Override
    public short getHardCodeIpVersion() {
        return 0;
    }

    @Override
    public ArrayList<String> getHardcodeIps() {
        return hardcodeIps;
    }

    @Override
    public ArrayList<String> getHostNames() {
        return hostNames;
    }

    @Override
    public ArrayList<String> getIpUrls() {
        return ipUrls;
    }

    @Override
    public ArrayList<Short> getPorts() {
        return ports;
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
