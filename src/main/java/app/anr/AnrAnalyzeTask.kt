/*
 * Runs on the executor to turn one ANR log into a report, time the analysis, hand the report to
 * the registered listener, then remove the log file.
 */
package app.anr

import android.os.SystemClock
import android.util.Log
import sg.bigo.crashreporter.config.CrashConfig
import xcrash.TombstoneManager

internal class AnrAnalyzeTask(private val logPath: String?, private val emergency: String?) : Runnable {
    override fun run() {
        val start = SystemClock.elapsedRealtime()
        // logPath must be non-null here, since the !! throws otherwise.
        val report = AnrCollector.buildReport(logPath!!, emergency)
        Log.d(AnrCollector.tag, "xCrash analyzeANRFile cost time: " + (SystemClock.elapsedRealtime() - start))
        AnrCollector.callback?.onAnr(report)

        // DO NOT delete anr log TOMBSTONE file directly while running in lite mode
        if (!CrashConfig.isModeLite()) {
            TombstoneManager.deleteTombstone(logPath)
        }
    }
}
