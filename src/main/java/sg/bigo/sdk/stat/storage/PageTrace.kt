/*
 * Records page visits as maps of class name, start time and end time. The list is kept in memory
 * and also written as a JSON array into a SharedPreferences file for each app key and process.
 * startPage opens a record; commitPage stamps its end time, appends a copy, persists the whole
 * list and closes the record. getPageList reads memory, while getCurrentPageInfo reads the
 * persisted copy, which outlives clearPageList until clearSavedPage runs.
 */
package sg.bigo.sdk.stat.storage

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import sg.bigo.sdk.stat.config.Config

internal class PageTrace(context: Context, config: Config) {

    companion object {
        private const val CLASS_NAME = "class_name"
        private const val START_TIME = "start_time"
        private const val END_TIME = "end_time"
        private const val KEY_CURRENT_PAGE_INFO = "current_page_info"
        private const val PAGE_LIST = "page_list"
        private const val APP_STAY_TIME1 = "app_staytime1"
        private const val APP_STAY_TIME2 = "app_staytime2"
        private const val APP_LIFE_TIME = "app_life_time"
        private const val LOGIN_TIMESTAMP = "login_timestamp"
    }

    private val prefs: SharedPreferences =
            context.getSharedPreferences(
                    "stat_page_trace_${config.appKey}_${config.processSuffix}",
                    Context.MODE_PRIVATE
            )

    private val currentPage = HashMap<String, Any>()

    private val pageList = ArrayList<HashMap<String, Any>>()

    fun startPage(className: String?) {
        // Starting a page discards any uncommitted one without recording it.
        currentPage.clear()
        currentPage[CLASS_NAME] = className ?: ""
        currentPage[START_TIME] = System.currentTimeMillis()
    }

    fun commitPage() {
        // A commit with no startPage since the last commit is a no-op.
        if (currentPage.isEmpty()) {
            return
        }
        currentPage[END_TIME] = System.currentTimeMillis()
        // A copy is stored because currentPage is cleared and reused right after.
        pageList.add(HashMap<String, Any>(currentPage))
        // The entire list is rewritten on each commit, not only the new entry.
        prefs.edit()
                .putString(
                        KEY_CURRENT_PAGE_INFO,
                        JSONArray(pageList.toMutableList()).toString()
                )
                .apply()
        currentPage.clear()
    }

    fun getCurrentPageInfo(): Map<String, String> {
        val pageInfo = prefs.getString(KEY_CURRENT_PAGE_INFO, null) ?: return mapOf()
        return try {
            mapOf(PAGE_LIST to JSONArray(pageInfo).toString())
        } catch (e: Exception) {
            return mapOf()
        }
    }

    fun getPageList(): Map<String, String> {
        return if (pageList.size > 0) {
            mapOf(PAGE_LIST to JSONArray(pageList.toMutableList()).toString())
        } else {
            mapOf()
        }
    }

    fun getStayPlace(): Map<String, String>? {
        // The value is non-null only between startPage and commitPage, because commitPage clears
        // the map.
        val className = currentPage[CLASS_NAME] as? String
        if (className != null) {
            return mapOf("stay_place" to className)
        }
        return null
    }

    fun clearPageList() {
        pageList.clear()
    }

    fun clearSavedPage() {
        // This removes every key in this page-trace file.
        prefs.edit().clear().apply()
    }

    fun getAppTimeInfo(
            stayAppTime: Long,
            loginAppTime: Long,
            lastDuration: Long
    ): Map<String, String> {
        return mapOf(
                APP_STAY_TIME1 to stayAppTime.toString(),
                APP_STAY_TIME2 to (stayAppTime + 30000L).toString(),
                APP_LIFE_TIME to lastDuration.toString(),
                LOGIN_TIMESTAMP to loginAppTime.toString(),
        )
    }
}
