/*
 * Holds domain-fronting settings in four maps keyed by URI: alternate URLs and fronting entries,
 * each split into a config set and a common set. The getAll methods hand out the live maps, so
 * entries that a subclass or caller puts in them are what the per-URI lookups later see. Each
 * per-URI lookup reads only its own map and never falls back from config to common or the other
 * way.
 */
package app.backup.config;

import java.util.ArrayList;
import java.util.HashMap;

import sg.bigo.overwall.config.IDomainFronting;
import sg.bigo.overwall.config.IDomainFrontingConfig;

public class DefaultDomainFrontingConfig extends IDomainFrontingConfig {
    /**
     * Maps a URI to its alternate URLs; it starts empty, so every lookup misses until entries are
     * added.
     */
    protected HashMap<String, ArrayList<String>> configAlterUrls = new HashMap<>();
    protected HashMap<String, ArrayList<String>> commonAlterUrls = new HashMap<>();
    protected HashMap<String, ArrayList<IDomainFronting>> configDomainFronting = new HashMap<>();
    protected HashMap<String, ArrayList<IDomainFronting>> commonDomainFronting = new HashMap<>();
    /**
     * Shared result for any missed alternate-URL lookup, so callers get an empty list rather than
     * null; every miss returns this same object.
     */
    protected ArrayList<String> emptyAlterUrls = new ArrayList<>();
    protected ArrayList<IDomainFronting> emptyDomainFronting = new ArrayList<>();


    /**
     * Pairs a domain with a host; both are stored as given, null included.
     */
    public static class DomainFrontingEntry extends IDomainFronting {
        String domain;
        String host;

        public DomainFrontingEntry(String domain, String host) {
            this.domain = domain;
            this.host = host;
        }

        @Override
        public String getDomain() {
            return domain;
        }

        @Override
        public String getHost() {
            return host;
        }
    }


    @Override
    public HashMap<String, ArrayList<String>> getAllCommonAlterUrls() {
        return commonAlterUrls;
    }

    @Override
    public HashMap<String, ArrayList<IDomainFronting>> getAllCommonDomainFronting() {
        return commonDomainFronting;
    }

    @Override
    public HashMap<String, ArrayList<String>> getAllConfigAlterUrls() {
        return configAlterUrls;
    }

    @Override
    public HashMap<String, ArrayList<IDomainFronting>> getAllConfigDomainFronting() {
        return configDomainFronting;
    }

    @Override
    public ArrayList<String> getCommonAlterUrls(String uri) {
        // HashMap.get returns null both for an absent key and for a key mapped to null; either
        // case yields emptyAlterUrls.
        ArrayList<String> ret = commonAlterUrls.get(uri);
        if (ret == null) {
            ret = emptyAlterUrls;
        }
        return ret;
    }

    @Override
    public ArrayList<IDomainFronting> getCommonDomainFronting(String uri) {
        ArrayList<IDomainFronting> ret = commonDomainFronting.get(uri);
        if (ret == null) {
            ret = emptyDomainFronting;
        }
        return ret;
    }

    @Override
    public ArrayList<String> getConfigAlterUrls(String uri) {
        ArrayList<String> ret = configAlterUrls.get(uri);
        if (ret == null) {
            ret = emptyAlterUrls;
        }
        return ret;
    }

    @Override
    public ArrayList<IDomainFronting> getConfigDomainFronting(String uri) {
        ArrayList<IDomainFronting > ret = configDomainFronting.get(uri);
        if (ret == null) {
            ret = emptyDomainFronting;
        }
        return ret;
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
