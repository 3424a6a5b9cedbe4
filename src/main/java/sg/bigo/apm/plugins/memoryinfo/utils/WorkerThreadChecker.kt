/*
 * Checks that the caller is off the main thread. On the main thread, it throws
 * IllegalStateException with the message when AppContext.isEnabled() is false, and otherwise only
 * logs a warning under the Worker tag; off the main thread it does nothing.
 */
package sg.bigo.apm.plugins.memoryinfo.utils

import android.util.Log
import sg.bigo.common.AppContext
import sg.bigo.common.MainThreadUtils

object WorkerThreadChecker {
    @JvmStatic
    fun assertWorkerThread(msg: String?) {
        if (MainThreadUtils.isMainThread()) {
            // A null msg gives the bare text; otherwise the text is prefixed, as in "getMemoryInfo
            // require in worker thread".
            val errMsg = if (msg == null) {
                "require in worker thread"
            } else {
                "$msg require in worker thread"
            }
            if (!AppContext.isEnabled()) error(errMsg)
            else Log.w("Worker", errMsg)
        }
    }
}
