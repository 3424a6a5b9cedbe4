/*
 * Supplies HTTP settings: IP-port lists for the LBS and linkd sides, and string pools from which
 * one content type, host, path or user agent is picked at random on each call. All pools start
 * empty, so every random getter returns an empty string until a subclass fills its list.
 */
package app.backup.config;

import java.util.ArrayList;
import java.util.Random;

import sg.bigo.overwall.config.IHttpConfig;
import sg.bigo.overwall.config.IIpPort;

public class DefaultHttpConfig extends IHttpConfig {
    protected ArrayList<IIpPort> randomLbsIpList = new ArrayList<>();
    protected ArrayList<IIpPort> randomLinkdIpList = new ArrayList<>();
    protected ArrayList<String> contentTypes = new ArrayList<>();
    protected ArrayList<String> userAgents = new ArrayList<>();
    protected ArrayList<String> hosts = new ArrayList<>();
    protected ArrayList<String> paths = new ArrayList<>();

    @Override
    public String getRandomContentType() {
        // The null check covers subclasses that reassign the protected list to null; an empty or
        // null list yields an empty string instead of letting nextInt(0) throw.
        if (contentTypes == null || contentTypes.isEmpty()) {
            return "";
        }
        // nextInt(size) is uniform over the valid indexes; for example, three entries give index
        // 0, 1 or 2.
        return contentTypes.get(new Random().nextInt(contentTypes.size()));
    }

    @Override
    public String getRandomHost() {
        if (hosts == null || hosts.isEmpty()) {
            return "";
        }
        return hosts.get(new Random().nextInt(hosts.size()));
    }

    @Override
    public ArrayList<IIpPort> getRandomLbsIpList() {
        return randomLbsIpList;
    }

    @Override
    public ArrayList<IIpPort> getRandomLinkdIpList() {
        return randomLinkdIpList;
    }

    @Override
    public String getRandomPath() {
        if (paths == null || paths.isEmpty()) {
            return "";
        }
        return paths.get(new Random().nextInt(paths.size()));
    }

    @Override
    public String getRandomUserAgent() {
        if (userAgents == null || userAgents.isEmpty()) {
            return "";
        }
        return userAgents.get(new Random().nextInt(userAgents.size()));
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
