/*
 * Initializes Fresco at most once with double-checked locking: a quick check of initialized
 * without the lock, then a recheck while holding initLock.
 */
package sg.bigo.stalar.component.fresco

import sg.bigo.common.AppContext
import sg.bigo.stalar.util.SLog
import java.util.concurrent.locks.ReentrantLock

object FrescoInitializer {
    private var initialized = false
    private val initLock = ReentrantLock()

    @JvmStatic
    fun initialize() {
        if (initialized) return

        val lock = initLock
        lock.lock()
        try {
            if (initialized) return

            try {
                // Native library loading is routed through ReLinker before Fresco touches native
                // code.
                com.facebook.soloader.nativeloader.NativeLoader.init(RelinkerNativeLoader)
                SLog.debug("FrescoSDK", "begin initialize fresco")
                com.facebook.drawee.backends.pipeline.Fresco.initialize(AppContext.getContext(), FrescoConfig.getConfig())
                try {
                    // If the image pipeline library fails to link, a second load is tried through
                    // ReLinker.
                    com.facebook.imagepipeline.nativecode.ImagePipelineNativeLoader.load()
                } catch (e: UnsatisfiedLinkError) {
                    SLog.assertLog("FrescoSDK", "load error = [$e]")
                    com.getkeepsafe.relinker.ReLinker.loadLibrary(AppContext.getContext(), "imagepipeline")
                }
                SLog.debug("FrescoSDK", "end initialize fresco")
                // This flag is set only on success, so after a RuntimeException a later call tries
                // again.
                initialized = true
            } catch (tr: RuntimeException) {
                tr.printStackTrace()
            }
        } finally {
            lock.unlock()
        }
    }
}
