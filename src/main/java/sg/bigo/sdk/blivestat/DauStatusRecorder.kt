/*
 * Stores string maps per record type in a private SharedPreferences file that only holds data for
 * the current calendar day. Each read and write first calls clearIfStale, which wipes every type
 * when the last-save timestamp is not today, and saveRecord refreshes that timestamp. A record is
 * kept as a JSON array holding one object, and getReportStats reads the page report counts through
 * getRecords.
 */
package sg.bigo.sdk.blivestat

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import sg.bigo.common.AppContext
import sg.bigo.sdk.blivestat.database.StatCacheManager
import sg.bigo.sdk.blivestat.log.LogRouter
import java.util.Calendar
import java.util.Date

/**
 * 记录DAU上报及统计的信息。
 */
object DauStatusRecorder {
    private const val PREF_NAME = "stat_dau_status_record"
    private const val UPDATE_DATE_KEY = "record_last_updated_ts"

    /**
     * The getter fetches the preferences on each access, so callers copy it into a local to use
     * one instance.
     */
    private val preferences: SharedPreferences
        get() = AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    private fun isSameDay(cal1: Calendar?, cal2: Calendar?): Boolean {
        // Days are compared in the default time zone by era, year and day of year, and a null
        // calendar never matches.
        return (cal1 != null && cal2 != null
                && cal1[Calendar.ERA] == cal2[Calendar.ERA]
                && cal1[Calendar.YEAR] == cal2[Calendar.YEAR]
                && cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR])
    }

    fun isToday(millis: Long): Boolean {
        val today = Calendar.getInstance()
        val cal = Calendar.getInstance()
        cal.time = Date(millis)
        return isSameDay(today, cal)
    }

    private fun clearIfStale(preferences: SharedPreferences) {
        val lastUpdatedTimeMills = preferences.getLong(UPDATE_DATE_KEY, 0)
        // With no saved timestamp the default 0 falls in 1970, so it counts as stale. The whole
        // file is cleared, not just one type.
        if (!isToday(lastUpdatedTimeMills)) {
            preferences.edit().clear().apply()
            LogRouter.info("DauStatusRecorder", "clear record since: $lastUpdatedTimeMills")
        }
    }

    @JvmStatic
    fun getRecords(type: String): Map<String, String> {
        val ret = HashMap<String, String>()
        try {
            val preferences = preferences
            clearIfStale(preferences)

            val value = preferences.getString(type, null) ?: return ret
            val jsonArray = JSONArray(value)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                // Objects from every array element are merged into one map, and later keys
                // overwrite earlier ones.
                val names = jsonObject.names() ?: continue
                for (k in 0 until names.length()) {
                    val key = names.getString(k)
                    ret[key] = jsonObject.getString(key)
                }
            }
        } catch (e: Exception) {
            // On malformed JSON the map holds whatever was read so far plus a JSONException entry
            // with the error text.
            ret["JSONException"] = e.toString()
        }
        return ret
    }

    @JvmStatic
    fun saveRecord(type: String, map: Map<String, String>) {
        // The new map replaces the type's stored record instead of merging with it, and apply
        // writes asynchronously.
        try {
            val newJsonArray = JSONArray()
            val jsonObject = JSONObject()
            for ((key, value) in map) {
                jsonObject.put(key, value)
            }
            newJsonArray.put(jsonObject)
            val preferences = preferences
            clearIfStale(preferences)
            preferences.edit()
                .putString(type, newJsonArray.toString())
                .putLong(UPDATE_DATE_KEY, System.currentTimeMillis())
                .apply()
        } catch (e: Exception) {
            LogRouter.error("DauStatusRecorder", e.toString())
        }
    }

    /**
     * 获取报表的统计结果
     *
     * @return current_page_report_success_count: 当页上报有过成功的数量
     * current_page_report_failed_count: 当页上报有过失败的数量
     * high_priority_cache_size: 高优先级缓存数量
     */
    @JvmStatic
    fun getReportStats(): Map<String, String> {
         val pageReportRecords  = getRecords("current_page_report")
        val currentPageSuccessReportCount = pageReportRecords ["current_page_report_success_count"] ?: "0"
        val currentPageFailedReportCount = pageReportRecords["current_page_report_failed_count"] ?: "0"
        return mapOf(
            "current_page_report_success_count" to currentPageSuccessReportCount,
            "current_page_report_failed_count" to currentPageFailedReportCount,
            "high_priority_cache_size" to StatCacheManager.getHighPriorityCacheSize().toString()
        )
    }
}
