/*
 * Decides once, lazily, whether the app runs as a 64-bit process. API 23 and later ask
 * Process.is64Bit(). API 21 and 22 check the path of the art library. Older versions, or any
 * exception, give false.
 */
package sg.bigo.apm.plugins.memoryinfo.utils

import android.os.Build
import android.os.Process
import sg.bigo.apm.common.AppUtils
import sg.bigo.common.AppContext

object ProcessUtils {
    val is64Bit by lazy {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Process.is64Bit()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findArtLibrary64()
            } else {
                false
            }
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace();
            }
            false
        }
    }

    /**
     * Calls the protected ClassLoader.findLibrary by reflection and treats a path containing lib64
     * as 64-bit. If the call throws, it falls back to whether any supported ABI contains arm64,
     * which describes the device rather than this process.
     */
    private fun findArtLibrary64(): Boolean {
        return try {
            val artPath = ClassLoader::class.java.getDeclaredMethod("findLibrary", String::class.java).apply {
                isAccessible = true
            }.invoke(AppUtils.getAppContext().classLoader, "art")
            artPath is String && artPath.contains("lib64")
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Build.SUPPORTED_ABIS.any {
                    it.contains("arm64")
                }
            } else {
                Build.CPU_ABI.contains("arm64")
            }
        }
    }
}
