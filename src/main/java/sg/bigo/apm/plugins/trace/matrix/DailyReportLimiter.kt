/*
 * Caps slow-method reports per day and keeps the counts in a DailyReportData, cached in memory and
 * saved as JSON in shared preferences. In test mode every report passes. Otherwise stored data is
 * read once and replaced by fresh counters when its day differs from today.
 */
package sg.bigo.apm.plugins.trace.matrix

import android.content.Context
import com.google.gson.Gson
import sg.bigo.apm.Apm
import sg.bigo.apm.Mode
import sg.bigo.apm.common.AppUtils

internal object DailyReportLimiter {

    private val prefs = AppUtils.getAppContext()
        .getSharedPreferences("apm_trace_plugin", Context.MODE_PRIVATE)
    private val gson = Gson()
    private var cachedReportData: DailyReportData? = null

    /**
     * Any exception inside, such as unreadable stored JSON, makes the result false instead of
     * propagating.
     */
    fun shouldReport(stat: SlowMethodStat, config: TraceConfig): Boolean = runCatching {
        if (Apm.requireInstance().config.mode == Mode.TEST) return@runCatching true

        if (cachedReportData == null) {
            cachedReportData = prefs.getString(KEY_DAILY_REPORT_DATA, null)
                ?.let { gson.fromJson(it, DailyReportData::class.java) }
        }
        // start counting afresh once the stored data belongs to another day
        val today = DateKeys.todayKey()
        val data = cachedReportData?.takeIf { it.day == today }
            ?: DailyReportData().also { cachedReportData = it }
        val stackCount = data.reportStatMap[stat.stackKey]
        // With limits 20 and 5, a stack already reported 5 times is refused even when the total is
        // only 3.
        val allow = data.totalReportCount < config.maxTotalReports &&
            (stackCount == null || stackCount < config.maxStackReports)
        // Only an allowed report bumps both counts and writes the data back.
        if (allow) {
            data.totalReportCount++
            data.reportStatMap[stat.stackKey] = (stackCount ?: 0) + 1
            prefs.edit().putString(KEY_DAILY_REPORT_DATA, gson.toJson(data)).apply()
        }
        allow
    }.getOrDefault(false)

    private const val KEY_DAILY_REPORT_DATA = "daily_report_data"
}
