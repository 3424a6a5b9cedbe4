/*
 * Keeps a map of extra key-value data for the statistics SDK and resends it whenever
 * updateAndReport is called. Each call merges the incoming AB group names into the abflags_v2
 * entry of that map, then hands a sanitized copy to StatisSdk.setLogExtra. The map persists across
 * calls, so group names accumulate for the life of the process.
 */
package sg.bigo.stalar.component.config

import android.text.TextUtils
import org.json.JSONException
import org.json.JSONObject
import sg.bigo.sdk.blivestat.StatisSdk
import sg.bigo.stalar.util.SLog

object SdkExtraInfo {
    /**
     * Holds the merged state between calls. Its abflags_v2 value is a JSON object whose group_name
     * array lists every group seen so far.
     */
    private var extraInfo: MutableMap<String, String> = mutableMapOf<String, String>()

    /**
     * Builds a fresh HashMap, so the SDK receives a copy rather than the live map. An empty or
     * null value is logged as an assert and stored as an empty string. An empty key is also logged
     * and then kept as the empty key.
     */
    private fun sanitizeExtraInfo(info: Map<String, String>): HashMap<String, String> {
        val cleaned = HashMap<String, String>()
        for (key in info.keys) {
            var value = info[key]
            var newKey = key
            if (TextUtils.isEmpty(value)) {
                SLog.assertLog("statSdkExtraInfo", "value is empty: key=" + newKey + ",value=" + value)
                value = ""
            }
            if (TextUtils.isEmpty(newKey)) {
                SLog.assertLog("statSdkExtraInfo", "key is empty: key=" + newKey + ",value=" + value)
                newKey = ""
            }
            cleaned[newKey] = value ?: ""
        }
        return cleaned
    }

    /**
     * Update and report extra info data
     */
    @JvmStatic
    @Synchronized
    fun updateAndReport(incoming: List<String?>?) {
        // @Synchronized serializes callers, because the merge reads and rewrites abflags_v2 in the
        // shared map. mergeAbGroups mutates and returns the same map, so this assignment keeps
        // extraInfo pointing at it.
        val merged = mergeAbGroups(extraInfo, incoming)
        extraInfo = merged
        val cleaned = sanitizeExtraInfo(merged)
        StatisSdk.getInstance().setLogExtra(cleaned, true)
    }

    /**
     * Merge new AB group flags into existing extra info.
     */
    private fun mergeAbGroups(
        current: MutableMap<String, String>,
        incomingGroups: List<String?>?
    ): MutableMap<String, String> {
        // A null list leaves the map untouched, but updateAndReport still reports the map again.
        if (incomingGroups == null) return current

        // The HashSet removes duplicates. With cached [a,b] and incoming [b,c], the result holds
        // a, b and c once each, in no fixed order.
        val mergedGroups: MutableSet<String?>  = HashSet(incomingGroups)
        val existingGroupsJson = current["abflags_v2"]

        // If the cached JSON cannot be parsed, the catch leaves abflags_v2 as it was. In that case
        // the incoming groups from this call are not recorded either.
        try {
            if (existingGroupsJson != null) {
                val existingJson = JSONObject(existingGroupsJson)
                val existingArray = existingJson.optJSONArray("group_name")
                if (existingArray != null) {
                    for (i in 0 until existingArray.length()) {
                        mergedGroups.add(existingArray.optString(i))
                    }
                }
            }

            val payload: MutableMap<String?, Any>  = HashMap()
            payload["group_name"] = mergedGroups
            // The set is written as a JSON array under group_name and replaces the previous
            // abflags_v2 string.
            val newValue = JSONObject(payload as Map<*, *>).toString()
            current["abflags_v2"] = newValue
        } catch (e: JSONException) {
            // Ignore malformed cached data
        }

        return current
    }
}
