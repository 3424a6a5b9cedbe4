/*
 * Loads the native library named protect through NativeLibLoader and prints and logs any Exception
 * thrown while loading it.
 */
package sg.bigo.mtkhook

import app.log.Logger
import sg.bigo.common.NativeLibLoader

object MtkHookProtector {
    // Failures are logged and otherwise ignored.
    fun protect() {
        try {
            NativeLibLoader.loadLibrary("protect")
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error("HTKHook", e.message)
        }
    }
}
