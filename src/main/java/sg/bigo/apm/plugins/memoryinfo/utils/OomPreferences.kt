/*
 * Persists OOM-plugin state in a private SharedPreferences file: the memory-info JSON, analysis
 * strategy and count, the last heap-dump result, the last dump time, and an issue id. The prefs
 * getter looks up the file on every access. Each setter writes with apply(): a read right after a
 * write sees the new value in memory, while the disk write may still be pending.
 */
package sg.bigo.apm.plugins.memoryinfo.utils

import android.content.Context
import sg.bigo.apm.common.AppUtils

object OomPreferences {
    private val prefs get() = AppUtils.getAppContext().getSharedPreferences("apm_oom_plugin", Context.MODE_PRIVATE)

    /**
     * A missing value reads as an empty string, never null.
     */
    var memoryInfoJson: String
        get() = prefs.getString("key_memory_info_json", null) ?: ""
        set(value) {
            prefs.edit().putString("key_memory_info_json", value).apply()
        }
    var analyzeStrategy: Int
        get() = prefs.getInt("key_analyze_strategy", 0)
        set(value) {
            prefs.edit().putInt("key_analyze_strategy", value).apply()
        }
    var analyzeCount: Int
        get() = prefs.getInt("key_analyze_count", 0)
        set(value) {
            prefs.edit().putInt("key_analyze_count", value).apply()
        }

    /**
     * Reads -1 when never written, while the other Int fields default to 0.
     */
    var dumpHeapResult: Int
        get() = prefs.getInt("key_dump_heap_result", -1)
        set(value) {
            prefs.edit().putInt("key_dump_heap_result", value).apply()
        }

    var lastDumpTime: Long
        get() = prefs.getLong("last_dump_time", 0L)
        set(value) {
            prefs.edit().putLong("last_dump_time", value).apply()
        }

    var issueId: Long
        get() = prefs.getLong("key_issue_id", 0L)
        set(value) {
            prefs.edit().putLong("key_issue_id", value).apply()
        }
}
