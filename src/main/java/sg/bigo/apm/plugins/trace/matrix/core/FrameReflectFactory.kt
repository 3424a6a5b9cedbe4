/*
 * Builds frame-monitoring helpers through reflection on hidden framework members.
 * createFrameMonitorV2 throws when any lookup is missing, and FrameMonitorHolder catches that to
 * fall back to FrameMonitorV1. createDiffTimerChecker instead logs the failure and returns null.
 */
package sg.bigo.apm.plugins.trace.matrix.core

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.view.Choreographer
import android.view.View
import app.log.Logger
import sg.bigo.apm.plugins.trace.matrix.reflect.getField
import sg.bigo.apm.plugins.trace.matrix.reflect.getMethod

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
internal fun createFrameMonitorV2(): FrameMonitorBase {
    val instance = Choreographer.getInstance()
    // getField and getMethod return null on failure, so every miss surfaces together in the
    // require below.
    val lock = getField<Any>(instance, "mLock")
    val callbackQueues = getField<Array<Any>>(instance, "mCallbackQueues")
    // CALLBACK_ANIMATION queue
    val callbackQueue = callbackQueues?.get(1)
    val addCallbackLocked = callbackQueue?.let {
        // Looked up with a (long, Object, Object) signature on the queue's own class.
        getMethod(
            it,
            "addCallbackLocked",
            Long::class.java,
            Any::class.java,
            Any::class.java
        )
    }

    require(lock != null && callbackQueue != null && addCallbackLocked != null) {
        "reflect failed: $lock, $callbackQueue, $addCallbackLocked"
    }
    return FrameMonitor(instance, lock, callbackQueue, addCallbackLocked)
}

@SuppressLint("PrivateApi", "DiscouragedPrivateApi")
internal fun createDiffTimerChecker(): ViewRootChecker? {
    return try {
        // A missing class, field or method on this path lands in the catch below.
        val field = Class.forName("android.view.ViewRootImpl").getDeclaredField("mAppVisible")
        field.isAccessible = true
        val method = View::class.java.getDeclaredMethod("getViewRootImpl")
        method.isAccessible = true
        ViewRootChecker(method, field)
    } catch (t: Throwable) {
        Logger.error("FrameMonitorHolder", "createDiffTimerChecker failed: ${t.message}")
        null
    }
}
