/*
 * Tracks whether the app is in the foreground by counting resumed activities. It registers one
 * callback object with the Application once. Each pause and resume is passed to the stats client,
 * and only the moves between zero and one resumed activity report a background or foreground
 * change.
 */
package sg.bigo.pay.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import sg.bigo.pay.sdk.base.utils.SdkConfig
import sg.bigo.sdk.stat.StatClient

internal object ActivityLifecycleTracker {
    @Volatile
    private var registered = false
    // Number of currently resumed activities; 0 means the app is in the background.
    private var activityCount = 0

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            activityCount--
            StatManager.getClient()?.onPause()
            // Android pauses the old activity before it resumes the new one. A switch from A to B
            // therefore takes the count from 1 to 0 and back to 1, reporting background and then
            // foreground.
            if (activityCount == 0) {
                StatManager.getClient()?.appLifeChange(false)
                // Exceptions from the pay stat manager are swallowed, so dispatch of lifecycle
                // callbacks carries on.
                try {
                    if (SdkConfig.sdkEnabled) {
                        sg.bigo.pay.sdk.stat.StatManager.onForegroundChanged(false)
                    }
                } catch (e: Exception) {
                }
            }
        }

        override fun onActivityResumed(activity: Activity) {
            activityCount++
            StatManager.getClient()?.onResume(activity::class.java.simpleName)
            if (activityCount == 1) {
                StatManager.getClient()?.appLifeChange(true)
                try {
                    if (SdkConfig.sdkEnabled) {
                        sg.bigo.pay.sdk.stat.StatManager.onForegroundChanged(true)
                    }
                } catch (e: Exception) {
                }
            }
        }

        // Only pause and resume change the count; the other callbacks are required by the
        // interface and do nothing.
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }
    }

    /**
     * Reads SdkConfig.app, so that field must already be set, as PaySdk.createPayment does before
     * it calls initSdk.
     */
    fun register() {
        if (!registered) {
            registered = true
            SdkConfig.app.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }
}
