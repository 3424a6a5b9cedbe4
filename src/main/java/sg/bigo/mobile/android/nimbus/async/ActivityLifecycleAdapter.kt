/*
 * Gives an empty body to every Application.ActivityLifecycleCallbacks method. A subclass
 * registered with an Application can then react to one or two lifecycle events without writing the
 * rest. Each callback here ignores its activity and bundle arguments.
 */
package sg.bigo.mobile.android.nimbus.async

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * No-op [Application.ActivityLifecycleCallbacks]; subclasses override only what they need.
 */
internal open class ActivityLifecycleAdapter : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

}
