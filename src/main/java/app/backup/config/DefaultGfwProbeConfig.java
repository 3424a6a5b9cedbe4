/*
 * Supplies probe settings with empty internal and external URL lists, a confidence threshold of
 * 100, switch 0 and empty tags.
 */
package app.backup.config;

import java.util.ArrayList;

import sg.bigo.overwall.config.IGFWProbeConfig;

public class DefaultGfwProbeConfig extends IGFWProbeConfig {
    protected ArrayList<String> internalUrls = new ArrayList<>();
    protected ArrayList<String> externalUrls = new ArrayList<>();

    /**
     * Both URL getters return the stored lists themselves, so callers that fill them change later
     * results.
     */
    @Override
    public ArrayList<String> getExternelUrls() {
        return externalUrls;
    }

    @Override
    public ArrayList<String> getInternelUrls() {
        return internalUrls;
    }

    @Override
    public int getConfidenceThreshold() {
        return 100;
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
