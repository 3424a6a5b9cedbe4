/*
 * Registers an Activity lifecycle listener on the Application. Whenever an activity is destroyed,
 * the listener passes that activity to a leakcanary ObjectWatcher, with a description naming its
 * class, so the watcher can report it if it stays reachable.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof.leak

import android.app.Activity
import android.app.Application
import leakcanary.ObjectWatcher
import sg.bigo.common.lifecycle.ActivityLifecycleAdapter

internal class ActivityDestroyWatcher private constructor(
    private val objectWatcher: ObjectWatcher
) {
    private val listener = object : ActivityLifecycleAdapter() {
        override fun onActivityDestroyed(activity: Activity) {
            super.onActivityDestroyed(activity)
            objectWatcher.watch(
                activity, "${activity.javaClass.name} received Activity#onDestroy() callback"
            )
        }
    }

    companion object {
        fun install(application: Application, objectWatcher: ObjectWatcher) {
            application.registerActivityLifecycleCallbacks(ActivityDestroyWatcher(objectWatcher).listener)
        }
    }
}
