/*
 * Sets up crash reporting at init stage 0 and then deals with logs left by an earlier crash.
 * runInit builds and installs the crash reporter, resends pending crash logs, and then uploads
 * logs if an earlier run asked for it. The listener installed on the reporter sends each crash to
 * handleCrash, which adds diagnostic fields to the report map and sets the persisted
 * isNeedUploadLog flag. On a later start, uploadLogIfNeeded reads that flag, allowing at most one
 * attempt per 60 seconds, and a successful upload clears it. onAttachContext has to run before
 * runInit, or the reporter gets an init time of 0.
 */
package sg.bigo.stalar.init.unit

import android.app.Application
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.view.WindowManager
import app.crashlog.CrashLogSender
import app.crash.xcrash.CrashReporter
import app.log.Logger
import com.facebook.drawee.backends.pipeline.Fresco
import java.util.concurrent.TimeUnit
import sg.bigo.common.AppContext
import sg.bigo.common.ArchitectureUtil
import sg.bigo.crashreporter.base.StackTraces
import sg.bigo.crashreporter.config.CrashManager
import sg.bigo.framework.service.uploadfile.manage.LogUploader.UploadCallback
import sg.bigo.stalar.ProtocolConstants
import sg.bigo.stalar.StalarApplication
import sg.bigo.stalar.StartupModes
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.component.config.MySettings
import sg.bigo.stalar.component.sp.AppPrefs
import sg.bigo.stalar.http.userAgent
import sg.bigo.stalar.apm.CrashHooks
import sg.bigo.stalar.monitor.protection.CrashProtectionModule
import sg.bigo.stalar.statistics.StatReporter
import sg.bigo.stalar.util.DeviceSetting
import sg.bigo.stalar.util.LogUploader
import sg.bigo.stalar.util.countOpenFds
import sg.bigo.stalar.util.readMaxOpenFiles
import sg.bigo.stalar.util.readPrimaryCpuAbi
import sg.bigo.stalar.util.readProcessStatus
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.SystemInfoDumper

class CrashUnit(appInfo: AppInfo): BaseInitUnit(appInfo) {

    companion object {
        /**
         * Set in onAttachContext and passed to setInitTime; it stays 0 if setupCrashReporter runs
         * before onAttachContext.
         */
        private var initTime = 0L
    }

    override fun getStage(): Int {
        return 0
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun onAttachContext(context: Context?) {
        super.onAttachContext(context)
        // elapsedRealtime counts from boot and does not jump with wall-clock changes, unlike the
        // currentTimeMillis values used elsewhere in this class.
        initTime = SystemClock.elapsedRealtime()
    }

    override fun runInit() {
        val startTime = System.currentTimeMillis()

        logDebug("CrashUnit start init")

        // 初始化基础模块
        setupCrashReporter(appInfo.application)

        flushReports()


        // 需要上传日志
        uploadLogIfNeeded()

        logDebug("CrashUnit init finish:" + (System.currentTimeMillis() - startTime))
    }

    private fun setupCrashReporter(application: Application) {
        val dumpMode: Int
        // Debug builds use mode 1. Other builds use mode 3 when ProtocolConstants.TYPE_TWO is 3
        // and mode 2 otherwise, so a release build with TYPE_TWO of 5 gets mode 2.
        if (StartupModes.isDebugBuild()) {
            dumpMode = 1
        } else {
            dumpMode = when (ProtocolConstants.TYPE_TWO) {
                3 -> 3
                else -> 2
            }
        }

        // init
        val builder = CrashReporter.newBuilder(application)
        builder.putExtra("SDK_VERSION", "123")
        builder.putExtra("APP_ID", 0)
        builder.putExtra("USER_AGENT", userAgent)
        builder.putExtra(
            "UPLOAD_URL_PREFIX",
            "http://crash.example:8000/logs/upload_log.php?"
        )
        builder.setInitTime(initTime)
        builder.setMode(dumpMode)

        // event callback
        builder.setCallback(object : CrashManager.CrashListener{
            override fun onUncaughtException(thread: Thread, throwable: Throwable) {
                CrashHooks.onCrash(thread, throwable)
                SLog.error("log-crash","reportJavaCrash：thread=$thread throwable=$throwable")
            }

            override fun onNativeCrash(
                params: Map<String?, String?>?,
                crashThreadName: String?
            ) {
                // Native crash params reach CrashHooks only when they are non-null, and a null
                // thread name is passed on as an empty string.
                params?.apply {
                    CrashHooks.onCrashInfo(
                        this,
                        crashThreadName ?: ""
                    )
                }
                SLog.error("log-crash","reportNativeCrash：crashThreadName=$crashThreadName map=${params}")
            }

            override fun onAnr(params: Map<String?, String?>?) {
                // Null keys and values become empty strings to fit the reporter's non-null String
                // map. If a null key and an existing "" key collide, associate keeps the later
                // entry.
                params?.apply {
                    StatReporter.reportImmediate(
                        "0501072", entries.associate { (k, v) -> (k ?: "") to (v ?: "") }
                    )

                    // This boot-failure report is sent only when the ANR params are non-null.
                    PerformanceMonitorUnit.reportBootFailure(5)
                }

                SLog.error("log-crash","reportANR：params=${params}")
            }

            override fun onCrash(
                crashType: Int,
                throwable: Throwable?,
                params: MutableMap<String, String>
            ) {
                // handleCrash runs before the log line, so the fields it adds to params appear in
                // the logged map.
                handleCrash(crashType, throwable, params)

                SLog.error("log-crash","onCrash：crashType=$crashType throwable=$throwable map=${params}")
            }

        })
        // app info provider
        builder.setUserInfo(CrashInfo())

        // build
        CrashReporter.initialize(builder.config)
    }

    /**
     * 崩溃后上传日志
     */
    private fun uploadLogIfNeeded() {
        // handleCrash sets this flag during an earlier run, and only the upload's onSuccess clears
        // it, so a failed upload is tried again on a later start.
        if (!AppPrefs.instance.isNeedUploadLog) {
            return
        }

        // 上传日志开关
        var needUploadLog = MySettings.uploadLogAfterCrash
        logDebug("need upload log after crash. switch: $needUploadLog")

        // upload log if needed.
        if (needUploadLog) {
            var curUploadTs = System.currentTimeMillis()
            // An upload happens only when more than 60000 ms have passed since the last recorded
            // attempt. For example, a last attempt at 100000 and now at 150000 gives 50000, so the
            // upload is skipped.
            if (curUploadTs - AppPrefs.instance.lastUploadLogTs > TimeUnit.MILLISECONDS.convert(
                    60,
                    TimeUnit.SECONDS
                )
            ) {
                // 更新时间戳
                AppPrefs.instance.lastUploadLogTs = curUploadTs

                // The timestamp is saved before the upload starts, so a failed attempt still
                // blocks another one for 60 seconds.
                LogUploader.upload(uploadCallback)
            } else {
                logDebug("upload log return, min interval time is 60 seconds.")
            }
        }
    }

    /**
     * Every upload from this unit shares this callback. Success refreshes the throttle timestamp
     * and clears the pending flag, while failure only logs and leaves the flag set for the next
     * start.
     */
    private val uploadCallback = object : UploadCallback {
        override fun onSuccess(code: Int, msg: String?) {
            // 记住上次上传的时间戳
            AppPrefs.instance.lastUploadLogTs = System.currentTimeMillis()

            // 标记已经完成上传
            AppPrefs.instance.isNeedUploadLog = false

            logDebug("upload xlog success. code=$code, msg=$msg")
        }

        override fun onFailure(code: Int, msg: String?, ex: Throwable?) {
            logWarn("upload xlog failure. code=$code, msg=$msg", ex)
        }
    }

    /**
     * Formats the stack trace and looks for frames of the platform HardwareRenderer or
     * ThreadedRenderer classes. A null throwable or an empty trace gives false.
     */
    private fun isRendererCrash(t: Throwable?): Boolean {
        var isRendererCrash = false
        if (t != null) {
            val crashStr = StackTraces.formatStackTrace(t.stackTrace)
            if (!TextUtils.isEmpty(crashStr)) {
                if (crashStr.contains("at android.view.HardwareRenderer") || crashStr.contains("at android.view.ThreadedRenderer")) {
                    isRendererCrash = true
                }
            }
        }
        return isRendererCrash
    }

    /**
     * Only OutOfMemoryError adds these fields. Values that cannot be read are sent as empty
     * strings.
     */
    private fun addOomInfo(params: MutableMap<String, String>, throwable: Throwable?) {
        if (throwable !is OutOfMemoryError) return

        params["max_fd"] = readMaxOpenFiles() ?: ""

        val status = readProcessStatus()
        params["thread_num"] = status.threadNum ?: ""
        params["VmPeak"] = status.vmPeak ?: ""
        params["VmSize"] = status.vmSize ?: ""
        // process_status_error is added only when reading the process status reported an error.
        status.error?.let {
            params["process_status_error"] = it
        }

        params["cur_fd_num"] = countOpenFds()
        params["cur_runtime_abi"] =
            readPrimaryCpuAbi(AppContext.getContext()) ?: ""
    }

    /**
     * Dumps the process list and the locked files only for a RuntimeException whose message
     * contains one specific bug link. Any other throwable, including null, returns at once.
     */
    private fun handleChromiumBug(t: Throwable?) {
        val isRuntimeException = t is RuntimeException
        var isTargetMsg = false
        val message = t?.message
        if (message != null && message.contains("https://crbug.com/558377")) {
            isTargetMsg = true
        }
        val isRiskError = isRuntimeException && isTargetMsg
        if (!isRiskError) return

        SystemInfoDumper.dumpProcessList()
        SystemInfoDumper.dumpLockedFiles()
    }

    /**
     * Flushes the logger so buffered log lines are written out, and stores the crash time in
     * prefs.
     */
    private fun handleNativeCrash() {
        logError("native crash detected")
        Logger.flush()

        AppPrefs.instance.lastJniCrashTime = System.currentTimeMillis()

        logInfo("will dump data to file")
    }

    /**
     * Uses the same trace scan as isRendererCrash, but matches any frame from Fresco's image
     * pipeline package.
     */
    private fun isImagePipelineOom(t: Throwable?): Boolean {
        var isImagePipeline = false
        if (t != null) {
            val crashStr = StackTraces.formatStackTrace(t.stackTrace)
            if (!TextUtils.isEmpty(crashStr)) {
                if (crashStr.contains("com.facebook.imagepipeline")) {
                    isImagePipeline = true
                }
            }
        }

        return isImagePipeline
    }

    /**
     * Called only for crash type 0. For an OutOfMemoryError thrown inside Fresco's pipeline, it
     * records the bitmap cache's total, in-use and eviction-queue bytes. addOomInfo and
     * handleChromiumBug then check their own conditions.
     */
    private fun collectExtras(params: MutableMap<String, String>, t: Throwable?) {
        if (isRendererCrash(t)) {
            DeviceSetting.saveHardwareRendererFlag(AppContext.getContext())
        }

        if (t is WindowManager.BadTokenException) {
            params["window_hook_err"] = CrashProtectionModule.ERROR_MSG_BAD_TOKEN
        }

        if (t is OutOfMemoryError) {
            if (isImagePipelineOom(t)) {
                // 收集 fresco cache 信息
                val bitmapMemoryCache = Fresco.getImagePipelineFactory().bitmapCountingMemoryCache
                params["image_all_memory"] = bitmapMemoryCache.sizeInBytes.toString() + ""
                params["image_memory_used"] = bitmapMemoryCache.inUseSizeInBytes.toString() + ""
                params["image_evict_memory"] = bitmapMemoryCache.evictionQueueSizeInBytes.toString() + ""
            }
        }

        addOomInfo(params, t)

        handleChromiumBug(t)
    }

    /**
     * Type 0 collects extras and type 2 runs handleNativeCrash, and each of them reports boot
     * failure 3 or 4 except on x86. Any other type skips the when, but every type still gets
     * trimMemLevel and the upload flag.
     */
    private fun handleCrash(crashType: Int, t: Throwable?, params: MutableMap<String, String>) {
        // 记录 native 还是 Java
        when (crashType) {
            0 -> {
                if (!ArchitectureUtil.isX86()) {
                    PerformanceMonitorUnit.reportBootFailure(3)
                }
                collectExtras(params, t)
            }
            2 -> {
                if (!ArchitectureUtil.isX86()) {
                    PerformanceMonitorUnit.reportBootFailure(4)
                }
                handleNativeCrash()
            }
        }

        //记录crash上报时的 trimMemLevel
        params["trimMemLevel"] = StalarApplication.trimLevel.toString()

        // This flag is persisted so that uploadLogIfNeeded uploads the logs on the next start.
        AppPrefs.instance.isNeedUploadLog = true
    }

    private fun flushReports() {
        CrashLogSender.getInstance().setConfigInfo()
        CrashLogSender.getInstance().resendPendingLogs()
    }

}
