/*
 * Keeps two process-wide host tables in static fields and forwards host-replacement events to the
 * listener in the global config. Both tables start null; the add and put methods create a
 * ConcurrentHashMap on first use.
 */
package sg.bigo.bigohttp.metrics;

import android.text.TextUtils;
import android.util.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sg.bigo.bigohttp.BigoHttpConfig;
import sg.bigo.bigohttp.BigoHttpHolder;

public class HostMapRegistry {

    private static Map<String, Pair<String, String>> overrideHosts = null;
    private static Map<String, Pair<String, String>> mappedHosts = null;

    public static Map<String, Pair<String, String>> getOverrideHosts() {
        return overrideHosts;
    }

    public static Map<String, Pair<String, String>> getMappedHosts() {
        return mappedHosts;
    }

    /**
     * Stores the given reference as is, replacing any earlier table; null clears it, and the next
     * putOverrideHost then starts a new ConcurrentHashMap.
     */
    public static void setOverrideHosts(Map<String, Pair<String, String>> map) {
        overrideHosts = map;
    }

    /**
     * Merges into the existing table, with later values overwriting equal keys; a null map is
     * ignored, and nothing here removes entries.
     */
    public static void addMappedHosts(Map<String, Pair<String, String>> map) {
        if (map != null) {
            if (mappedHosts == null) {
                mappedHosts = new ConcurrentHashMap<>();
            }
            mappedHosts.putAll(map);
        }
    }

    public static void putOverrideHost(String host, Pair<String, String> value) {
        if (TextUtils.isEmpty(host) || value == null) return;
        if (overrideHosts == null) {
            overrideHosts = new ConcurrentHashMap<>();
        }
        overrideHosts.put(host, value);
    }

    /**
     * Does nothing without a config or a host replace listener.
     */
    public static void notifyReplaced(String newUrl, String oldUrl, String originHost) {
        BigoHttpConfig bigoConfig = BigoHttpHolder.getInstance();
        if (bigoConfig == null) return;
        HostReplaceListener listener = bigoConfig.getHostReplaceListener();
        if (listener == null) return;
        listener.onHostReplaced(newUrl, oldUrl, originHost);
    }
}
