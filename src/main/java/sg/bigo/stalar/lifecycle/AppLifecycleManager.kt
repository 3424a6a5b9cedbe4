/*
 * Tracks which activities are created, started and resumed through the Application lifecycle
 * callbacks and turns those counts into app-wide foreground and background events.
 * ActivityTrackingCallbacks keeps a name list per state, mirrors each list's size into LiveData
 * counters and, on transitions, calls the dispatch helpers, which walk the registered
 * ActivityCallback listeners under a lock. ForegroundStateCallback, registered by init, is the
 * listener that flips isForeground, and the transition checks read that flag, so the flag and the
 * counters together decide when each event fires. Fragment lifecycle events are only logged.
 */
package sg.bigo.stalar.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import java.util.WeakHashMap
import sg.bigo.arch.mvvm.asLiveData
import sg.bigo.liboverwall.NetChanWrapper
import sg.bigo.overwall.config.OverwallConfigManager
import sg.bigo.stalar.report.BootTimeReporter
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.websocket.LinkdManager

object AppLifecycleManager {

    private const val TAG = "AppLifecycleManager"

    /**
     * True between a dispatched onForeground and the next onBackground; only
     * ForegroundStateCallback writes it.
     */
    @JvmStatic
    var isForeground = false
        private set

    /**
     * Guarded by its own monitor in registerCallback and in each dispatch helper; listeners run in
     * registration order while the lock is held.
     */
    private val listeners = ArrayList<ActivityCallback>()
    private fun dispatchStartForeground(activity: Activity) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onStartForeground(activity)
            }
        }
    }

    private fun dispatchForeground(activity: Activity) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onForeground(activity)
            }
        }
    }

    private fun dispatchBackground(activity: Activity) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onBackground(activity)
            }
        }
    }

    /**
     * Holds names in getActivityName's format; a matching activity is skipped by the counters and
     * by every transition check.
     */
    private val excludedActivities = ArrayList<String>()

    /**
     * Each list holds one name per activity in that state; names carry the identity hash, so two
     * instances of one class count separately.
     */
    private val createdActivities = ArrayList<String>()
    private val startedActivities = ArrayList<String>()
    private val resumedActivities = ArrayList<String>()

    /**
     * These mirror the list sizes; setValue needs the main thread, where the framework delivers
     * activity lifecycle callbacks.
     */
    private val startedCount = MutableLiveData(0)
    private val createdCount = MutableLiveData(0)
    private val resumedCount = MutableLiveData(0)

    private fun getActivityName(activity: Activity): String {
        return ActivityUtils.getActivityName(activity)
    }

    private fun isExcluded(activity: Activity): Boolean {
        synchronized(excludedActivities) {
            return excludedActivities.contains(getActivityName(activity))
        }
    }

    private class ActivityTrackingCallbacks : Application.ActivityLifecycleCallbacks {

        /**
         * Weak keys let a destroyed activity be collected even if its entry was never removed.
         */
        private val activityFragmentCallbacks = WeakHashMap<Activity, FragmentTrackingCallbacks>()

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            say("onActivityCreated", activity)
            if (activity is AppCompatActivity) {
                activityFragmentCallbacks[activity] = FragmentTrackingCallbacks()
                activityFragmentCallbacks[activity]?.let {
                    // The true flag registers recursively, so fragments nested inside fragments
                    // are logged too.
                    activity.supportFragmentManager.registerFragmentLifecycleCallbacks(it, true)
                }
            }
            if (!isExcluded(activity)) {
                createdActivities.add(getActivityName(activity))
                createdCount.setValue(createdActivities.size)
            }
        }

        override fun onActivityStarted(activity: Activity) {
            say("onActivityStarted", activity)
            if (!isExcluded(activity)) {
                // This check runs before the name is added: the first activity started while in
                // background (count 0 about to become 1) signals that the app is coming forward.
                if (!isForeground && startedCount.value == 0) {
                    dispatchStartForeground(activity)
                }
                startedActivities.add(getActivityName(activity))
                startedCount.setValue(startedActivities.size)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            say("onActivityResumed", activity)
            if (!isExcluded(activity)) {
                resumedActivities.add(getActivityName(activity))
                resumedCount.setValue(resumedActivities.size)

                // This fires once per foreground spell: the first resume with at least one started
                // activity dispatches onForeground, ForegroundStateCallback then sets
                // isForeground, and later resumes skip this branch.
                if (!isForeground && (startedCount.value != 0) && (resumedCount.value ?: 0) > 0) {
                    dispatchForeground(activity)
                }
            }
        }

        override fun onActivityPaused(activity: Activity) {
            say("onActivityPaused", activity)
            if (!isExcluded(activity)) {
                // remove drops only the first matching name, so a name missing from the list
                // leaves the count unchanged.
                resumedActivities.remove(getActivityName(activity))
                resumedCount.setValue(resumedActivities.size)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            say("onActivityStopped", activity)
            if (!isExcluded(activity)) {
                startedActivities.remove(getActivityName(activity))
                startedCount.setValue(startedActivities.size)

                // Switching from activity A to B starts B (count 2) before A stops (count 1), so
                // background is dispatched only when the last started activity stops.
                if (isForeground && startedCount.value == 0) {
                    dispatchBackground(activity)
                }
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            say("onActivityDestroyed", activity)
            if (activity is AppCompatActivity) {
                // Only AppCompatActivity instances that got a callback in onActivityCreated have
                // an entry here.
                activityFragmentCallbacks[activity]?.let {
                    activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(it)
                    activityFragmentCallbacks.remove(activity)
                }
            }
            if (!isExcluded(activity)) {
                createdActivities.remove(getActivityName(activity))
                createdCount.setValue(createdActivities.size)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        private fun say(event: String, activity: Activity) {
            SLog.warn(TAG, "$event [activity:$activity")
        }


    }

    private class FragmentTrackingCallbacks : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            super.onFragmentCreated(fm, f, savedInstanceState)
            SLog.debug(TAG, "onFragmentCreated [f:$f, fm:$fm")
        }

        override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
            super.onFragmentStarted(fm, f)
            SLog.debug(TAG, "onFragmentStarted [f:$f, fm:$fm")
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            super.onFragmentResumed(fm, f)
            SLog.debug(TAG, "onFragmentResumed [f:$f, fm:$fm")
        }

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            super.onFragmentPaused(fm, f)
            SLog.debug(TAG, "onFragmentPaused [f:$f, fm:$fm")
        }

        override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
            super.onFragmentStopped(fm, f)
            SLog.debug(TAG, "onFragmentStopped [f:$f, fm:$fm")
        }

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentViewDestroyed(fm, f)
            SLog.debug(TAG, "onFragmentViewDestroyed [f:$f, fm:$fm")
        }

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentDestroyed(fm, f)
            SLog.debug(TAG, "onFragmentDestroyed [f:$f, fm:$fm")
        }
    }

    init {
        startedCount.asLiveData()
        createdCount.asLiveData()
        resumedCount.asLiveData()
    }

    private fun onStartup() {
    }

    /**
     * Call this once: every call registers another tracker and another pair of listeners, so each
     * event would be counted and dispatched again.
     */
    fun init(application: Application) {
        // to track and dispatch lifecycle events
        application.registerActivityLifecycleCallbacks(ActivityTrackingCallbacks())

        // ForegroundStateCallback goes first so isForeground is already updated when later
        // listeners receive the same event.
        registerCallback(ForegroundStateCallback())
        registerCallback(LoggingActivityCallback())

        onStartup()
    }

    /**
     * A null callback is ignored; there is no removal, so listeners stay registered for the life
     * of the process.
     */
    fun registerCallback(callback: ActivityCallback?) {
        callback?.let {
            synchronized(listeners) {
                listeners.add(callback)
            }
        }
    }

    /**
     * Pushes the new flag to the long-lived connection, to net channel reporting and to the
     * Overwall config; the last is skipped when its instance is null.
     */
    class ForegroundStateCallback : ActivityCallback {

        override fun onForeground(activity: Activity) {
            super.onForeground(activity)
            isForeground = true
            applyForeground(isForeground)
        }

        override fun onBackground(activity: Activity) {
            super.onBackground(activity)
            isForeground = false
            applyForeground(isForeground)
            // Only the background transition informs BootTimeReporter; the foreground transition
            // does not touch it.
            BootTimeReporter.setEnterBackground(true)
        }

        private fun applyForeground(isForeground: Boolean) {
            // connection
            LinkdManager.setForeground(isForeground)

            NetChanWrapper.getInstance().setReporting(isForeground)

            OverwallConfigManager.instance()?.setForeground(isForeground)
        }
    }
}
