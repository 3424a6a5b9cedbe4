/*
 * Supplies a config with empty integer-keyed filter and domain-fronting maps, both returned as the
 * stored maps, along with a switch of 0 and empty tags.
 */
package app.backup.config;

import java.util.HashMap;

import sg.bigo.overwall.config.IDomainFronting;
import sg.bigo.overwall.config.INervConfig;
import sg.bigo.overwall.config.INervLbs;
import sg.bigo.overwall.config.IProtoPaddingConfig;

public class DefaultNervConfig extends INervConfig {
    /**
     * Each integer key maps to its own string-to-flag map.
     */
    protected HashMap<Integer, HashMap<String, Boolean>> filter = new HashMap<>();
    protected HashMap<Integer, IDomainFronting> domainFronting = new HashMap<>();

    @Override
    public HashMap<Integer, IDomainFronting> getDomainFronting() {
        return domainFronting;
    }

    @Override
    public HashMap<Integer, HashMap<String, Boolean>> getFilter() {
        return filter;
    }

    /**
     * Returns null rather than an empty object, as getPadding also does, so callers must check the
     * result before using it.
     */
    @Override
    public INervLbs getLbs() {
        return null;
    }

    @Override
    public IProtoPaddingConfig getPadding() {
        return null;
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
