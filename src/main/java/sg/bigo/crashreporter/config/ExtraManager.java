/*
 * A process-wide holder for one ExtraProvider, whose extras CrashReport merges into the boot
 * event; setProvider replaces any earlier provider, and null clears it.
 */
package sg.bigo.crashreporter.config;

import java.util.Map;

public final class ExtraManager {

    private static class InstanceHolder {
        static ExtraManager INSTANCE = new ExtraManager();
    }

    public interface ExtraProvider {
        Map<String, String> getExtras();
    }

    public static ExtraManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ExtraProvider provider;

    public ExtraProvider getProvider() {
        return provider;
    }

    public void setProvider(ExtraProvider provider) {
        this.provider = provider;
    }

    private ExtraManager() {

    }

}
