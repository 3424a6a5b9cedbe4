/*
 * Supplies the two tables HostReplaceInterceptor merges per request; override entries win.
 */
package sg.bigo.bigohttp.metrics;

import android.util.Pair;

import java.util.Map;

public interface HostMappingProvider {

    Map<String, Pair<String, String>> getOverrideHosts();
    Map<String, Pair<String, String>> getMappedHosts();

}
