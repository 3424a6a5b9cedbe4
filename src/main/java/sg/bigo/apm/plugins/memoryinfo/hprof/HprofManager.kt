/*
 * Finds the full and stripped heap dump files in a HeapDump folder under the app's external files
 * directory, and writes them. dumpHeap runs its checks in order and reports the first failure as a
 * code through DumpCallback. It runs onStart only after those checks pass. It picks a stripped,
 * forked or standard dumper, then reports success and resets the analysis counters in
 * OomPreferences. findHprof and findStrippedHprof return a path only for a file that exists and is
 * not empty.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof

import android.os.Build
import android.os.Environment
import android.os.SystemClock
import app.log.Logger
import java.io.File
import leakcanary.KeyedWeakReference
import sg.bigo.apm.common.AppUtils
import sg.bigo.apm.plugins.memoryinfo.config.MemoryInfoConfig
import sg.bigo.apm.plugins.memoryinfo.utils.OomPreferences
import sg.bigo.apm.plugins.memoryinfo.utils.StorageUtils
import sg.bigo.mobile.android.heapdumper.ForkHeapDumper
import sg.bigo.mobile.android.heapdumper.HeapDumpOptions
import sg.bigo.mobile.android.heapdumper.StandardHeapDumper

/**
 * 负责Hprof文件路径管理和dump
 */
class HprofManager {
    private fun hprofPath(): String? {
        return getHprofDir()?.let { File(it, FULL_HPROF_NAME).absolutePath }
    }

    private fun strippedHprofPath(): String? {
        return getHprofDir()?.let { File(it, STRIPPED_HPROF_NAME).absolutePath }
    }

    /**
     * Returns null when external storage is not mounted or the folder cannot be created. Otherwise
     * it creates the folder on first use.
     */
    private fun getHprofDir(): File? {
        val storageState = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED != storageState) {
            Logger.error(TAG, "External storage not mounted, state: $storageState")
            return null
        }
        val appContext = AppUtils.getAppContext()
        val root = appContext.getExternalFilesDir(null)
        val hprofDir = File(root, "HeapDump")
        if (!hprofDir.exists()) {
            if (!hprofDir.mkdirs()) {
                Logger.error(TAG, "create hprof dir failed")
                return null
            }
        }
        return hprofDir
    }

    private fun now(): Long {
        return System.currentTimeMillis()
    }

    /**
     * True only on SDK levels 21 and 22.
     */
    fun isAffectedSdk(): Boolean {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
    }

    /**
     * Builds the path only. It does not check whether the file exists.
     */
    fun getAnalysisFile(): File? {
        return getHprofDir()?. let {
            File(it, "heap_analysis")
        }
    }

    /**
     * A file of zero length is treated as absent.
     */
    fun findStrippedHprof(): String? {
        val path = strippedHprofPath()
        if (path.isNullOrEmpty()) {
            return null
        }
        val file = File(path)
        if (!file.exists() || file.length() <= 0) {
            return null
        }
        return path
    }

    fun findHprof(): String? {
        val path = hprofPath()
        if (path.isNullOrEmpty()) {
            return null
        }
        val file = File(path)
        if (!file.exists() || file.length() <= 0) {
            return null
        }
        return path
    }

    /**
     * Failure codes: 1 exception, 2 still within dumpInterval of the last dump, 3 too little
     * storage, 4 no path, 5 file already present, 6 dumper failed. onStart runs only after codes 2
     * to 5 are ruled out.
     */
    fun dumpHeap(stripped: Boolean, callback: DumpCallback) {
        // A Throwable from any step, including from the callback methods themselves, ends in
        // onDumpFailed(1).
        try {
            // 1. 距离上次上报时间还没有达到要求, 直接退出
            if (now() - OomPreferences.lastDumpTime < MemoryInfoConfig.dumpInterval) {
                callback.onDumpFailed(2)
                return
            }
            // 2. 可用存储空间不足, 直接退出
            val requiredSize = if (stripped) DUMP_HPROF_STORAGE else MemoryInfoConfig.dumpHeapStorageThreshold
            if (StorageUtils.getAvailableExternalBytes() < requiredSize) {
                callback.onDumpFailed(3)
                return
            }
            // 3. 获取输出路径
            val hprofPath = if (stripped) strippedHprofPath() else hprofPath()
            if (hprofPath.isNullOrEmpty()) {
                callback.onDumpFailed(4)
                return
            }
            // 4. 文件已存在且非空(或删除失败), 直接退出
            val file = File(hprofPath)
            // An empty leftover file is deleted and the dump goes ahead. A non-empty file, or an
            // empty one that cannot be deleted, blocks every dump until it is removed.
            if (file.exists() && (file.length() > 0 || !file.delete())) {
                callback.onDumpFailed(5)
                return
            }
            KeyedWeakReference.heapDumpUptimeMillis = SystemClock.uptimeMillis()
            // Called before the dumper runs, so the issue data is saved before the dump takes
            // place.
            callback.onStart()
            val timeStart = now()
            val dumpSuccess = if (stripped) {
                HeapDumpOptions(true, MemoryInfoConfig.forkDumpEnabled).stripDump(hprofPath)
            } else {
                if (MemoryInfoConfig.forkDumpEnabled) {
                    ForkHeapDumper.dump(hprofPath)
                } else {
                    StandardHeapDumper.dump(hprofPath)
                }
            }
            val timeCost = now() - timeStart
            if (!dumpSuccess) {
                // The partly written file is removed so it does not trigger failure 5 on the next
                // attempt.
                file.delete()
                callback.onDumpFailed(6)
                return
            }
            // The last dump time is saved only on success, so failed attempts do not start the
            // dumpInterval wait. Analysis counters reset for the new file.
            OomPreferences.analyzeCount = 0
            OomPreferences.analyzeStrategy = 0
            OomPreferences.lastDumpTime = now()
            callback.onDumpSuccess(timeCost)
        } catch (e: Throwable) {
            callback.onDumpFailed(1)
        }
    }

    companion object {
        private const val TAG = "HprofManager"
        /**
         * 1024 × 1024 × 512 = 536,870,912 bytes.
         */
        private const val DUMP_HPROF_STORAGE = 1024 * 1024 * 512L

        const val FULL_HPROF_NAME = "heap_dump.hprof"
        const val STRIPPED_HPROF_NAME = "heap_dump_stripped.hprof"
    }
}
