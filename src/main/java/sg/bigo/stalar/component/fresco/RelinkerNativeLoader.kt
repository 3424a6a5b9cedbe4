/*
 * NativeLoader delegate that loads every library through ReLinker with the app context. Any
 * failure is rethrown as UnsatisfiedLinkError, which keeps the link error type that callers catch.
 */
package sg.bigo.stalar.component.fresco

import com.facebook.soloader.nativeloader.NativeLoaderDelegate
import com.getkeepsafe.relinker.ReLinker
import sg.bigo.common.AppContext

object RelinkerNativeLoader : NativeLoaderDelegate {
    /**
     * No library path is reported, and the source version is always 0.
     */
    override fun getLibraryPath(libName: String?): String? = null

    override fun getSoSourcesVersion() = 0

    override fun loadLibrary(libName: String?, flags: Int): Boolean {
        try {
            ReLinker.loadLibrary(AppContext.getContext(), libName)
        } catch (t: Throwable) {
            throw UnsatisfiedLinkError(t.message)
        }
        return true
    }
}
