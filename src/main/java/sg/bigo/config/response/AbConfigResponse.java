/*
 * Carries the fields of an AB config reply, which toString prints. The static parseConfigs turns
 * an array of flag entries into a map from each config name to the group that set it.
 * AbConfigManager uses parseConfigs to rebuild its map from stored JSON.
 */
package sg.bigo.config.response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbConfigResponse {

    public long logId;
    public int seqId;

    public String abFlags;
    public Map<String, String> abConfigs;
    public String checksum;

    public String status;
    public String error;

    public Map<String, String> stConfigs;
    public long stConfigUpdateTime;

    public AbConfigResponse() {
        new HashMap<>();
    }

    /**
     * Example: [{"abflag":"g1","configs":{"x":1,"y":2}}] gives {x=g1, y=g1}. A name repeated in a
     * later entry overwrites the earlier group, and a null array gives an empty map.
     */
    public static Map<String, String> parseConfigs(JSONArray configsArray) {
        Map<String, String> configs = new ConcurrentHashMap<>();
        if (configsArray != null) {
            for (int i = 0; i < configsArray.length(); i++) {
                JSONObject config = configsArray.optJSONObject(i);
                // optString yields "" when "abflag" is absent, so such configs map to an empty
                // group name.
                String groupName = config.optString("abflag");

                JSONObject groups = config.optJSONObject("configs");
                // Entries without a configs object contribute nothing.
                if (groups == null) {
                    continue;
                }
                Iterator<?> keys = groups.keys();
                while (keys.hasNext()) {
                    String confName = (String) keys.next();
                    configs.put(confName, groupName);
                }
            }
        }
        return configs;
    }

    @Override
    public String toString() {
        return "ClientABConfigRes{" +
                "logid=" + logId +
                ",seqid=" + seqId +
                ",abflags=" + abFlags +
                ",abconfigs=" + abConfigs +
                ",checksum=" + checksum +
                ",status=" + status +
                ",error=" + error +
                ",stconfigs=" + stConfigs +
                ",stconfig_updatetime=" + stConfigUpdateTime +
                "}";
    }
}
