/*
 * Writes a debug log line for each foreground transition event, tagged with the same tag the
 * lifecycle manager uses.
 */
package sg.bigo.stalar.lifecycle

import android.app.Activity
import sg.bigo.stalar.util.SLog

class LoggingActivityCallback : ActivityCallback {

    override fun onStartForeground(activity: Activity) {
        say("onStartForeground", activity)
    }

    override fun onForeground(activity: Activity) {
        say("onForeground", activity)
    }

    override fun onBackground(activity: Activity) {
        say("onBackground", activity)
    }

    private fun say(event: String, activity: Activity) {
        // The activity's default toString is logged, not the getActivityName label.
        SLog.debug("AppLifecycleManager", "$event [activity:$activity")
    }
}
