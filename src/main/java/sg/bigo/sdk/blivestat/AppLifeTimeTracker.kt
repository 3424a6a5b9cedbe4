/*
 * Times each foreground period with elapsedRealtime, which wall-clock changes don't affect, and
 * reports its length as an event when the app goes to the background. A startTime of 0 means no
 * period is open, and a repeated foreground signal keeps the first start. For example, foreground
 * at 5000 and background at 65000 reports app_life_time "60000".
 */
package sg.bigo.sdk.blivestat

import android.os.SystemClock
import sg.bigo.sdk.blivestat.log.LogRouter

object AppLifeTimeTracker {
    private const val EVENT_KEY = "010103099"
    private const val KEY_LIFE_TIME = "app_life_time"
    private var startTime: Long = 0

    @JvmStatic
    fun onForegroundChanged(isForeground: Boolean) {
        if (isForeground) {
            if (startTime == 0L) {
                startTime = SystemClock.elapsedRealtime()
            } else {
                LogRouter.debug("AppLifeTime", "No need reset, StartTime: $startTime")
            }
        } else {
            if (startTime != 0L) {
                reportLifeTime(startTime)
            }
            startTime = 0L
        }
    }

    private fun reportLifeTime(startTime: Long) {
        val endTime = SystemClock.elapsedRealtime()
        val lifeTime = endTime - startTime
        LogRouter.debug("AppLifeTime", "Report AppLifeTime, st: $startTime, lt: $lifeTime")
        if (lifeTime <= 0) {
            return
        }
        val map = hashMapOf(KEY_LIFE_TIME to lifeTime.toString())
        StatisSdk.getInstance().reportEvent(EVENT_KEY, map)
    }

}
