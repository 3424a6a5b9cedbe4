/*
 * Receives xCrash ANR notifications, logs the path and calling thread, and defers all analysis to
 * an AnrAnalyzeTask.
 */
package app.anr

import android.os.Looper
import android.util.Log
import sg.bigo.crashreporter.base.CrashExecutor
import xcrash.ICrashCallback

internal object AnrCallback : ICrashCallback {

    override fun onCrash(logPath: String?, emergency: String?) {
        Log.w(AnrCollector.tag, "xCrash receive anrCallback callback, path: $logPath, emergency: $emergency, " +
                "'isMainThread: ${Thread.currentThread() == Looper.getMainLooper().thread}")

        // Parsing and reporting happen inside the task, not in this callback.
        CrashExecutor.execute(AnrAnalyzeTask(logPath, emergency))
    }

}
