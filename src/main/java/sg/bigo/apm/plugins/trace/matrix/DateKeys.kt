/*
 * Formats today's date as yyyyMMdd, the day key that report counters reset on.
 */
package sg.bigo.apm.plugins.trace.matrix

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateKeys {

    fun todayKey(): String = formatToday()

    private fun formatToday(): String =
        SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
}
