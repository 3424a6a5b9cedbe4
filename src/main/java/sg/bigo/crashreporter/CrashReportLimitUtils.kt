/*
 * Limits crash reports per day by keeping a count for each crash key. checkAndUpdateReportCount
 * derives the key from the task kind and lazily loads the counts through parseReportedTags. It
 * clears them when isSameDay says the last report was on another day, then checks the total for
 * caught or uncaught crashes and the per-key count. Finally it increments and persists the count.
 */
@file:JvmName("CrashReportLimitUtils")

package sg.bigo.crashreporter

import app.log.Logger
import org.json.JSONObject
import sg.bigo.crashreporter.base.CrashPrefs
import sg.bigo.crashreporter.config.CrashConfig
import sg.bigo.crashreporter.report.CrashTask
import sg.bigo.crashreporter.report.FlutterCrashReport
import sg.bigo.crashreporter.report.JavaCrashReport
import sg.bigo.crashreporter.report.NativeCrashReport
import java.util.Calendar
import java.util.LinkedHashMap

private const val TAG = "CrashReportLimitUtils"

// Report count per crash key for the current day.
private lateinit var reportedTags: MutableMap<String, Int>

/**
 * An empty string gives an empty map, non-integer values become 0, and a parse failure is logged
 * while keeping the keys read before it.
 */
private fun parseReportedTags(json: String): MutableMap<String, Int> {
    val tags = LinkedHashMap<String, Int>()
    try {
        if (json.isNotEmpty()) {
            val jsonObject = JSONObject(json)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                tags[key] = jsonObject.optInt(key, 0)
            }
        }
    } catch (th: Throwable) {
        Logger.error(TAG, "parse json failed: $json", th)
    }
    return tags
}

/**
 * Compares calendar year and day of year in the default time zone, so 23:59 and 00:01 the next day
 * differ.
 */
private fun isSameDay(time1: Long, time2: Long): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = time1
    val calendar2 = Calendar.getInstance()
    calendar2.timeInMillis = time2
    return calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)
}

/**
 * Returns false only when a limit is hit; disabled limits and any exception both return true
 * without blocking the report.
 */
fun checkAndUpdateReportCount(task: CrashTask, crashInfo: Map<String, String>): Boolean {
    return try {
        if (CrashConfig.reportLimit.enabled) {
            var isCatched = false
            var reportKey = ""
            when {
                task is JavaCrashReport -> {
                    isCatched = task.caught
                    reportKey = crashInfo["crash_thread_tag"] ?: ""
                    // A caught Java crash tagged main gets the key main_catched, counted apart
                    // from the uncaught key main.
                    reportKey += if (isCatched) "_catched" else ""
                }

                task is NativeCrashReport -> reportKey =
                    crashInfo["native_md5"] ?: ""

                task is FlutterCrashReport -> reportKey =
                    crashInfo["crash_thread_stack"] ?: ""
            }
            if (!::reportedTags.isInitialized) {
                reportedTags = parseReportedTags(CrashPrefs.getReportedTags())
            }
            // Counts only apply to the current day.
            if (!isSameDay(System.currentTimeMillis(), CrashPrefs.getLastCrashReportTime())) {
                reportedTags = LinkedHashMap()
            }
            // Caught and uncaught crashes are limited separately.
            var total = 0
            // Native and Flutter tasks leave isCatched false, so they share the uncaught total
            // with uncaught Java crashes.
            reportedTags.forEach { (k, v) ->
                if (isCatched == k.contains("_catched")) {
                    total += v
                }
            }
            if (total >= CrashConfig.reportLimit.maxTotalReports) {
                Logger.error(TAG, "crash total report counts exceed limit: ${CrashConfig.reportLimit.maxTotalReports}")
                return false
            }
            // With maxReportsPerTag 3 and a stored count of 3, the report is refused and nothing
            // is written.
            val oldValue = reportedTags[reportKey] ?: 0
            if (oldValue >= CrashConfig.reportLimit.maxReportsPerTag) {
                Logger.error(TAG, "crash($reportKey) report counts exceed limit: ${CrashConfig.reportLimit.maxReportsPerTag}")
                return false
            }
            reportedTags[reportKey] = oldValue + 1
            // Written after every increment so the counts survive a restart.
            CrashPrefs.setReportedTags(JSONObject(reportedTags).toString())
        }
        true
    } catch (th: Throwable) {
        Logger.error(TAG, "checkAndUpdateReportCount failed", th)
        true
    }
}
