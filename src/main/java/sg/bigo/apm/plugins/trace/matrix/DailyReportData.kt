/*
 * Per-day report counters stored as JSON: the day key, a running total and a count per stack key.
 */
package sg.bigo.apm.plugins.trace.matrix

import com.google.gson.annotations.SerializedName

internal data class DailyReportData(
    @SerializedName("day")
    val day: String = DateKeys.todayKey(),
    @SerializedName("totalReportCount")
    var totalReportCount: Int = 0,
    @SerializedName("reportStatMap")
    val reportStatMap: MutableMap<String, Int> = mutableMapOf()
)
