package sg.bigo.crashreporter

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.google.gson.Gson
import sg.bigo.common.AppContext
import sg.bigo.crashreporter.base.CrashExecutor
import sg.bigo.crashreporter.base.CrashPrefs
import sg.bigo.crashreporter.config.CrashConfig

/**
 * Keeps the app's recent process exits (Android 11+) as JSON in the crash prefs, within the limits
 * of CrashConfig.exitInfoLimit.
 */
object CrashExitInfoSource {

    @JvmStatic
    fun start() {
        CrashExecutor.execute(FlushRunnable)
    }

    fun flushCrashInfo() {
        val limit = CrashConfig.exitInfoLimit ?: return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        val am = AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val now = System.currentTimeMillis()
        val infos = am.getHistoricalProcessExitReasons(null, 0, limit.maxCount)
            .filter { now - it.timestamp <= limit.windowMillis && it.timestamp <= limit.deadline }
            .map { CrashExitInfo(reason = it.reason, crashMessage = it.description, exitTimestamp = it.timestamp) }
        CrashPrefs.setExitInfoJson(Gson().toJson(infos, crashInfoListType.type))
    }
}
