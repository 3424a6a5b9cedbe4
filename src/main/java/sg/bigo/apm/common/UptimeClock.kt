package sg.bigo.apm.common

import android.os.SystemClock

/**
 * Used to get the elapsed duration of app launch
 */
object UptimeClock {

    /**
     * Zero means not started. Until start runs, elapsed returns the full uptime.
     */
    private var startTime = 0L

    /**
     * Get the current uptime in mills
     */
    @JvmStatic
    fun now() = SystemClock.uptimeMillis()

    /**
     * Get the elapsed duration after calling [start] in uptime mills
     */
    @JvmStatic
    fun elapsed() = SystemClock.uptimeMillis() - startTime


    /**
     * Record the start time, only on the first call
     */
    @JvmStatic
    fun start() {
        if (startTime == 0L) {
            startTime = SystemClock.uptimeMillis()
        }
    }

}
