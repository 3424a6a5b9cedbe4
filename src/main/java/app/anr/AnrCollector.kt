/*
 * Configures xCrash ANR capture and turns a captured ANR log into a flat string map for the
 * registered listener. configure must run first: it stores the listener that AnrAnalyzeTask reads
 * through callback and installs AnrCallback, which queues that task. buildReport copies fields
 * from the parsed tombstone and compresses the large ones. It adds stack, activity and CPU
 * details, and reaches a separate report class by reflection for plugin data and a start
 * timestamp.
 */
package app.anr

import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import sg.bigo.crashreporter.base.ActivityTracker2
import sg.bigo.crashreporter.base.CrashPrefs
import sg.bigo.crashreporter.base.StackTraces
import sg.bigo.crashreporter.config.CrashConfig
import sg.bigo.crashreporter.config.CrashManager
import xcrash.TombstoneParser
import xcrash.XCrash

internal object AnrCollector {

    val tag = "XCrashANRManager"

    private val anrCallback = AnrCallback

    /**
     * Looked up by reflection in computeSpendTime and readReportData; if the lookup fails, both
     * return "ref failed".
     */
    private val reportClassName = "sg.bigo.apm.plugins.anr.AnrReportCollect"

    val isAnalyzing
        get() = this.analyzing

    val callback
        get() = this.reportCallback

    /**
     * Null until configure runs; AnrAnalyzeTask then drops the report through its safe call.
     */
    private var reportCallback: CrashManager.CrashListener? = null

    private var analyzing = false

    fun configure(params: XCrash.InitParameters, callback: CrashManager.CrashListener) {
        this.reportCallback = callback

        params.enableAnrCrashHandler()
        params.setAnrRethrow(false)
        params.setAnrCheckProcessState(false)
        // Java crash handling stays on only when CrashConfig.javaCrashEnabled is true.
        if (!CrashConfig.javaCrashEnabled) params.disableJavaCrashHandler()
        params.setAnrCallback(anrCallback)
        // File descriptors are dumped only below API 29 (Q) and only when
        // CrashPrefs.isCrashWhenDump() is false.
        params.setAnrDumpFds(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !CrashPrefs.isCrashWhenDump())
    }

    /**
     * Analyzes the ANR log file and builds the report.
     *
     * @param logPath   the log path
     * @param emergency the emergency data passed along with the log
     */
    fun buildReport(logPath: String, emergency: String?): Map<String, String?> {
        val result: MutableMap<String, String?> = HashMap()
        try {
            val start = SystemClock.elapsedRealtime()
            // An IOException from parsing or any later step jumps to the catch, and the map is
            // returned with whatever keys were set before it; other exceptions propagate to the
            // caller.
            val parseMap = TombstoneParser.parse(logPath, emergency)
            val otherThreads = parseMap["other threads"]
            val longMessage = parseMap["pinfo_long_msg"]

            // The three bulky sections and pinfo_long_msg go through compressToBase64, while the
            // rest are copied as parsed, nulls included.
            result["other threads"] = ReportUtils.compressToBase64(otherThreads)
            result["logcat"] = ReportUtils.compressToBase64(parseMap["logcat"])
            result["memory info"] = ReportUtils.compressToBase64(parseMap["memory info"])
            result["pname"] = parseMap["pname"]
            result["ABI"] = parseMap["ABI"]
            result["Brand"] = parseMap["Brand"]
            result["Dump From"] = parseMap["Dump From"]
            result["Manufacturer"] = parseMap["Manufacturer"]
            result["Model"] = parseMap["Model"]
            result["ABI list"] = parseMap["ABI list"]
            result["Rooted"] = parseMap["Rooted"]
            result["API level"] = parseMap["API level"]
            result["pinfo_process"] = parseMap["pinfo_process"]
            result["pinfo_short_msg"] = parseMap["pinfo_short_msg"]
            result["pinfo_long_msg"] = ReportUtils.compressToBase64(longMessage)
            result["pinfo_tag"] = parseMap["pinfo_tag"]
            result["pinfo_try_count"] = parseMap["pinfo_try_count"]
            result["Start time"] = parseMap["Start time"]
            result["Crash time"] = parseMap["Crash time"]
            result["Spend time"] = parseMap["Spend time"]
            // Covers parsing and compression only, not the stack fallback or the reflective calls
            // below.
            result["_cost"] = (SystemClock.elapsedRealtime() - start).toString()
            val stackTrace = ReportUtils.parseStackTrace(otherThreads ?: "")
            result["thread_state"] = stackTrace.threadState
            result["java_tag"] = stackTrace.classChain
            result["native_tag"] = stackTrace.frameSummary
            result["anr_stack"] = stackTrace.rawStack
            // When no stack came from the log, the main thread's stack is sampled now, during
            // analysis rather than at the ANR, and reget_stack marks that.
            if (TextUtils.isEmpty(stackTrace.rawStack)) {
                val mainLooper = Looper.getMainLooper()
                val mainThread = mainLooper.thread
                val stackTraceElements = mainThread.stackTrace
                result["thread_state"] = mainThread.state.name
                result["anr_stack"] = StackTraces.formatStackTrace(stackTraceElements)
                result["java_tag"] = StackTraces.extractTag(stackTraceElements)
                result["reget_stack"] = true.toString()
            }
            result["activities"] = ActivityTracker2.getActivityNames().toString()
            result["is_bg"] = (!ActivityTracker2.isForeground()).toString()
            result["block_page"] = ActivityTracker2.getCurrentActivityName()
            result["anr_plugin_data"] = readReportData()

            val crashTime = result["Crash time"]
            if (crashTime != null) {
                result["real_spend_time"] = computeSpendTime(crashTime)
            }

            // Merged last, so CPU keys overwrite any same-named keys set above.
            result.putAll(ReportUtils.parseCpuInfo(longMessage).toMap())
            analyzing = false
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return result
    }

    fun computeSpendTime(crashTime: String): String {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
            // The !! throws if parsing yields null, and the catch turns that into "ref failed" as
            // well.
            val crashTimeMs = sdf.parse(crashTime)!!.time
            val attachBaseTimeField = Class.forName(reportClassName).getDeclaredField("attachBaseTime")
            attachBaseTimeField.isAccessible = true
            // A static field, hence the null receiver; it is subtracted from the epoch-millisecond
            // crash time and the difference is truncated to seconds, e.g. a 12,345 ms gap gives
            // "12".
            val attachBaseTime = attachBaseTimeField.getLong(null)
            val realSpendTime = (crashTimeMs - attachBaseTime) / 1000
            Log.i(tag, "realSpendTime: $realSpendTime, crashTime: $crashTimeMs, attachBaseTime: $attachBaseTime")
            return realSpendTime.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return "ref failed"
        }
    }

    fun readReportData(): String {
        try {
            val clazz = Class.forName(reportClassName)
            val getReportData = clazz.getDeclaredMethod("getReportData")
            getReportData.isAccessible = true
            // Static method, invoked with no receiver; a null result becomes the string "null"
            // through Kotlin's nullable toString.
            return getReportData.invoke(null).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return "ref failed"
        }
    }

}
