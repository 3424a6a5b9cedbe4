/*
 * Returns the free bytes on the volume holding the app's external files directory. Returns -1 when
 * external storage is not mounted, the directory is null, or StatFs throws.
 */
package sg.bigo.apm.plugins.memoryinfo.utils

import android.os.Build
import android.os.Environment
import android.os.StatFs
import sg.bigo.apm.common.AppUtils

object StorageUtils {
    @JvmStatic
    fun getAvailableExternalBytes(): Long {
        var result = -1L
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val file = AppUtils.getAppContext().getExternalFilesDir(null)
            if (file != null) {
                try {
                    StatFs(file.path).run {
                        // API 18 and later use the Long getters. Older versions widen each Int
                        // before multiplying so the product cannot overflow; for example,
                        // 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000, which is
                        // beyond Int range.
                        result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            availableBlocksLong * blockSizeLong
                        } else {
                            blockSize.toLong() * availableBlocks.toLong()
                        }
                    }
                } catch (e: Throwable) {
                    // StatFs may throw error
                }
            }
        }
        return result
    }
}
