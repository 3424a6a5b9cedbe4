/*
 * Builds a string map describing memory use, from ActivityManager, this process's PSS breakdown,
 * the Java runtime heap and the native heap. Every size passes through formatMb, which expects
 * kilobytes, so byte counts are divided by 1024 first. The whole collection runs in one try block:
 * any Throwable stops it, and the keys already written are returned.
 */
@file:JvmName("MemoryInfoCollector")

package sg.bigo.apm.plugins.uiblock.memory

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Debug
import android.os.Process
import sg.bigo.apm.common.AppUtils
import java.util.Locale

/**
 * 收集内存信息列表。
 */
fun collect(): Map<String, String> {
    val mem = mutableMapOf<String, String>()
    try {
        val am: ActivityManager? = AppUtils.getSystemService(Context.ACTIVITY_SERVICE)
        // Without an ActivityManager, the task, PSS and system memory keys are skipped and
        // collection moves on to the activity list and heap values.
        am?.let {
            // 获取当前Activity
            it.getRunningTasks(10)?.takeIf { tasks -> tasks.size > 0 }?.let { runningTasks ->
                mem["activity_count"] = "${runningTasks[0].numActivities}"
            }

            // 获取内存信息
            it.getProcessMemoryInfo(intArrayOf(Process.myPid()))?.forEach { info ->
                mem["total_pss"] = formatMb(info.totalPss.toLong())
                // Only this process's pid is queried, so the loop body runs at most once and each
                // key is written once.
                mem["dalvik_pss"] = formatMb(info.dalvikPss.toLong())
                mem["native_pss"] = formatMb(info.nativePss.toLong())
                mem["other_pss"] = formatMb(info.otherPss.toLong())

                // M及以上使用getMemoryStat获取graphics pss
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mem["graphics_pss"] =
                        formatMb(info.getMemoryStat("summary.graphics").toLong())
                }
            }

            // 获取总的
            val outInfo = ActivityManager.MemoryInfo()
            it.getMemoryInfo(outInfo)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // totalMem and availMem are in bytes; for example 2147483648 / 1024 gives 2097152
                // KB, which formats as "2048.00".
                mem["total_mem"] = formatMb(outInfo.totalMem / 1024)
            }
            mem["avail_mem"] = formatMb(outInfo.availMem / 1024)
            mem["low_mem"] = outInfo.lowMemory.toString()
        }

        // 获取整个进程的Activity
        val activityNames = AppUtils.getActivityNames();
        val stringBuilder = StringBuilder();
        for (activityName in activityNames) {
            stringBuilder.append(activityName).append(",");
        }
        // Every name is followed by a comma, so ["A", "B"] becomes "A,B,".
        mem["activities"] = stringBuilder.toString()


        mem["heap_size"] = formatMb(Runtime.getRuntime().totalMemory() / 1024)
        mem["free_Size"] = formatMb(Runtime.getRuntime().freeMemory() / 1024)
        mem["max_mem"] = formatMb(Runtime.getRuntime().maxMemory() / 1024)
        mem["native_heap_size"] = formatMb(Debug.getNativeHeapSize() / 1024)
        mem["native_heap_free"] = formatMb(Debug.getNativeHeapFreeSize() / 1024)
    } catch (exception: Throwable) {
        exception.printStackTrace()
    }
    return mem
}



private fun formatMb(kilobytes: Long): String {
    // Divides by 1024 in float and keeps two decimals with a US locale, so the decimal point is
    // always "."; for example 1536 gives "1.50".
    return String.format(Locale.US, "%.2f", kilobytes / 1024f)
}
