package sg.bigo.mtkhook

import app.common.log.Logger
import sg.bigo.common.LibraryLoader

object MtkHookProtector {
    // Failures are logged and otherwise ignored.
    fun protect() {
        // Catches Exception only, so Error subclasses still reach the caller.
        try {
            LibraryLoader.loadLibrary("protect")
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error("HTKHook", e.message)
        }
    }
}
