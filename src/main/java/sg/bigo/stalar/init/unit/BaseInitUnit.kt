/*
 * Base for init units: each subclass supplies a stage, a priority and a runInit body. The context
 * and memory hooks are open and do nothing by default. All logging goes through one tag.
 */
package sg.bigo.stalar.init.unit

import android.content.Context
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.util.SLog
import java.util.concurrent.CountDownLatch

abstract class BaseInitUnit(val appInfo: AppInfo) {

    /**
     * Starts at a count of one, and this class itself never calls countDown on it.
     */
    val initLatch = CountDownLatch(1)

    abstract fun getPriority(): Int

    abstract fun runInit()

    abstract fun getStage(): Int

    open fun onAttachContext(context: Context?) {
    }

    open fun onCreateContext(context: Context?) {
    }

    open fun onTrimMemory(level: Int) {
    }

    open fun debug(log: String?) {
        // log.toString() turns a null message into the text "null" instead of failing.
        SLog.warn("log-init", log.toString())
    }

    open fun info(log: String?) {
        SLog.errorWithThrowable("log-init", log.toString(), null)
    }

    open fun warn(log: String?, e: Throwable? = null) {
        SLog.error("log-init", log.toString(), e)
    }

    open fun error(log: String?, e: Throwable? = null) {
        SLog.assertLog("log-init", log.toString(), e)
    }

    /**
     * These final wrappers delegate to the open methods, so a subclass override of debug, info,
     * warn or error still applies through them.
     */
    fun logDebug(log: String?) = debug(log)

    fun logInfo(log: String?) = info(log)

    fun logWarn(log: String?, e: Throwable? = null) = warn(log, e)

    fun logError(log: String?, e: Throwable? = null) = error(log, e)
}
