/*
 * Adds up foreground time: a lifecycle listener stamps the uptime on foreground and adds the span
 * to the stored total on background.
 */
package sg.bigo.apm.common

import android.os.SystemClock

/**
 * Used to count app used time
 */
object AppUseTimer {

    private var startMillis = 0L

    private val listener = UseTimeListener()

    private class UseTimeListener : ActivityTracker() {

        override fun onForeground() {
            startMillis = SystemClock.uptimeMillis()
        }

        override fun onBackground() {
            // Zero means no foreground start was stamped, so a background event without one adds
            // nothing.
            if (startMillis == 0L) {
                return
            }
            AppUseTimeStore.appUseTime += SystemClock.uptimeMillis() - startMillis
            startMillis = 0L
        }
    }

    @JvmStatic
    fun register() {
        AppUtils.registerLifecycleCallbacks(listener)
    }

}
