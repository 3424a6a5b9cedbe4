/*
 * Keeps one JSON object of daily statistics in a preference store and passes it to onReport once
 * its day is over. Subclasses read it with fetchJSON, change it and save it with saveJSON while
 * holding the instance lock, so their updates don't interleave.
 */
package sg.bigo.sdk.stat.monitor

import android.content.Context
import org.json.JSONObject
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.event.common.InnerEventHelper
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.storage.PrefsStore
import sg.bigo.sdk.stat.util.DateUtil

abstract class Monitor(
        context: Context,
        config: Config,
        private val onReport: (Map<String, String>) -> Unit
) {

    private val preference by lazy { PrefsStore(context, config, "stat_monitor") }

    protected fun saveJSON(jo: JSONObject) {
        // fetchJSON compares this write time with today to decide when to report.
        jo.put("updated_ts", System.currentTimeMillis())
        preference.putString(PREF_MONITOR_KEY, jo.toString())
    }

    /**
     * Reports and clears the stored data if it was last updated on another day.
     */
    @Synchronized
    protected fun fetchJSON(): JSONObject {
        var jo: JSONObject
        val dataFromPref = preference.getString(PREF_MONITOR_KEY)
        jo = parseJSON(dataFromPref)
        // Empty or unparsable stored text gives an empty object, so this reads 0.
        val lastTs = jo.optLong("updated_ts", 0)
        if (!DateUtil.isToday(lastTs)) {
            StatLog.info {
                "Last Send monitor time($lastTs) is not today, Send monitor data: $jo"
            }
            onReport(InnerEventHelper.jsonToMap(jo.toString()) ?: emptyMap())
            preference.putString(PREF_MONITOR_KEY, "")
            // The stored copy is cleared and a fresh object is started, so each day's counts are
            // reported once.
            jo = JSONObject().put("started_ts",System.currentTimeMillis())
        } else if (jo.optLong("started_ts") == 0L) {
            jo.put("started_ts",System.currentTimeMillis())
        }
        return jo
    }

    private fun parseJSON(json: String): JSONObject {
        return try {
            JSONObject(json)
        } catch (e: Throwable) {
            JSONObject()
        }
    }

    companion object {
        private val PREF_MONITOR_KEY = "data"
    }
}
