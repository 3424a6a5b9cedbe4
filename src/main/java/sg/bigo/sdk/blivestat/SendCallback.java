/*
 * Sends stat parameters to a URL, either as one map or a list of maps, with a priority and a
 * batch-key flag.
 */
package sg.bigo.sdk.blivestat;

import java.util.List;
import java.util.Map;

public interface SendCallback {
    void sendMap(String url, Map<String, String> params, int priority, boolean isBatchKey);

    void sendList(String url, List<Map<String, String>> paramsList, int priority, boolean isBatchKey);
}
