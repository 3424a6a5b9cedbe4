/*
 * Application subclass that runs startup work in attachBaseContext and onCreate. attachBaseContext
 * first installs a crash handler that only logs TimeoutException. It then starts three named
 * threads that load native libraries, read the account uid and open several shared preference
 * files, and after that creates AppInfo, which the lazily built AppUnitManager reads. onCreate
 * starts the app units, schedules web view data directory cleanup, configures the awake components
 * and queues an awake init 10 seconds later. onTrimMemory stores the latest level in trimLevel and
 * passes it to the units.
 */
package sg.bigo.stalar

import android.app.Application
import android.content.Context
import android.os.SystemClock
import app.log.Logger
import java.util.concurrent.TimeoutException
import sg.bigo.alive.awake.assemble.AwakeManager
import sg.bigo.common.AppContext
import sg.bigo.common.NativeLibLoader
import sg.bigo.core.task.AppExecutors
import sg.bigo.core.task.TaskType
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.app.AppUnitManager
import sg.bigo.stalar.component.account.AccountManager
import sg.bigo.stalar.component.sp.UserPrefs
import sg.bigo.stalar.report.BootTimeReporter
import sg.bigo.stalar.init.unit.PerformanceMonitorUnit
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.web.PWebViewFix

class StalarApplication : Application() {

    private lateinit var appInfo: AppInfo
    /**
     * appInfo is lateinit, so reading appUnits before appInfo is set throws
     * UninitializedPropertyAccessException.
     */
    private val appUnits by lazy { AppUnitManager(appInfo) }

    private fun preloadUserInfo() {
        Thread(UserInfoPreloader, "sdk-pre-load-thread-load-user-info").start()
    }

    private fun preloadSoLibs() {
        Thread(NativeLibPreloader, "sdk-pre-load-thread-load-so").start()
    }

    private fun installCrashHandler() {
        // The previous handler is kept so the new handler can pass on any exception that is not a
        // TimeoutException.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(
            CrashHandler(defaultHandler)
        )
    }

    private var startTime: Long = 0

    companion object {
        /**
         * Holds -1 until the first onTrimMemory call, and only this class can change it.
         */
        var trimLevel = -1
            private set
    }

    override fun attachBaseContext(baseContext: Context) {
        // Installed first so that it is already in place for the rest of startup.
        installCrashHandler()
        BootTimeReporter.markStart()
        AppContext.setBaseContext(baseContext)
        preloadSoLibs()
        preloadUserInfo()
        preloadPrefs(baseContext)
        // Must come before the next line, because the first access to appUnits builds
        // AppUnitManager from appInfo.
        appInfo = AppInfo(this)
        // attachContext runs before super.attachBaseContext, and bindContext runs after it.
        appUnits.attachContext(baseContext)
        // Uses elapsedRealtime, which counts time since boot, and the same value is handed to
        // PerformanceMonitorUnit.
        startTime = SystemClock.elapsedRealtime()
        PWebViewFix.INSTANCE.initDataDirSuffix(baseContext)
        PerformanceMonitorUnit.appStartTime = startTime
        super.attachBaseContext(baseContext)
        appUnits.bindContext(baseContext)
    }

    override fun onCreate() {
        // Events 101 and 102 record the wall-clock time at the start and end of onCreate.
        BootTimeReporter.recordEvent(101, System.currentTimeMillis())
        super.onCreate()
        appUnits.start()
        PWebViewFix.INSTANCE.scheduleClearInvalidDataDirs(applicationContext)

        AwakeManager.configureComponents()
        // Runs KeepAliveTask on a BACKGROUND executor after a 10000 ms delay, which is 10 seconds
        // after onCreate.
        AppExecutors.getInstance().schedule(TaskType.BACKGROUND, 10000L, KeepAliveTask)
        BootTimeReporter.recordEvent(102, System.currentTimeMillis())
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        trimLevel = level
        appUnits.dispatchPhase(level)
    }

    private fun preloadPrefs(context: Context) {
        Thread(PrefPreloader(context), "sdk-pre-load-thread-load-pref")
            .start()
    }

    /**
     * Its result is discarded, and it runs on its own thread so the main thread does not wait for
     * it.
     */
    private object UserInfoPreloader : Runnable {
        override fun run() {
            AccountManager.getUid()
        }
    }

    private object NativeLibPreloader : Runnable {
        override fun run() {
            // The libraries load one after another on this one thread, in the order listed.
            NativeLibLoader.loadLibrary("c++_shared")
            NativeLibLoader.loadLibrary("bigoxlog")
            NativeLibLoader.loadLibrary("bigocrash")
            NativeLibLoader.loadLibrary("protect")
            NativeLibLoader.loadLibrary("imagepipeline")
            NativeLibLoader.loadLibrary("dsaturn")
            NativeLibLoader.loadLibrary("exchangekey")
            NativeLibLoader.loadLibrary("overwallsdk")
            NativeLibLoader.loadLibrary("flutter")
        }
    }

    private class PrefPreloader(private val context: Context) : Runnable {
        override fun run() {
            // Each result here is discarded, and all of these calls run off the main thread.
            UserPrefs.getCachedUserInfo()
            context.getSharedPreferences("jni_crash_sdk", Context.MODE_PRIVATE)
            context.getSharedPreferences("launch_pref", Context.MODE_PRIVATE)
            context.getSharedPreferences("config.sp", Context.MODE_PRIVATE)
            context.getSharedPreferences("__ab_vid_info.sp", Context.MODE_PRIVATE)
            context.getSharedPreferences("__ab_exposed_info.sp", Context.MODE_PRIVATE)
        }
    }

    private object KeepAliveTask : Runnable {
        override fun run() {
            SLog.warn("log-app-env", "keep alive.")
            AwakeManager.init(AppContext.getContext())
        }
    }

    /**
     * If there was no previous handler, exceptions other than TimeoutException reach no handler at
     * all.
     */
    private class CrashHandler(private val defaultHandler: Thread.UncaughtExceptionHandler?) :
            Thread.UncaughtExceptionHandler {
        override fun uncaughtException(
            thread: Thread,
            ex: Throwable
        ) {
            // A TimeoutException is only logged; everything else goes to the previous handler.
            when (ex) {
                is TimeoutException -> {
                    Logger.info("StalarApplication", "TimeoutException occurs:" + ex)
                    Logger.info(
                        "StalarApplication",
                        "FinalizeWatchDogDaemon thread has been dead!"
                    )
                }
                else -> defaultHandler?.uncaughtException(thread, ex)
            }
        }
    }
}
