/*
 * Tells whether a millisecond timestamp falls on the current calendar day, in the default time
 * zone and locale.
 */
package sg.bigo.sdk.stat.util

import java.util.Calendar
import java.util.Date

internal object DateUtil {

    /** 是否今天 */
    @JvmStatic
    fun isToday(millis: Long): Boolean {
        // Zero is treated as today, so an unset timestamp never counts as a past day.
        if (millis == 0L) {
            return true
        }
        val now = Calendar.getInstance()
        val calendar = Calendar.getInstance()
        calendar.time = Date(millis)
        return isSameDay(now, calendar)
    }

    private fun isSameDay(cal1: Calendar?, cal2: Calendar?): Boolean {
        // Era, year and day-of-year must all match, so the same day-of-year in different years
        // counts as a different day.
        return cal1 != null && cal2 != null &&
                cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
    }
}
