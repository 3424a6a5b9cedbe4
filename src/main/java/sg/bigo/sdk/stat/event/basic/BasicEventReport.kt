/*
 * Reports install, register, login, DAU and custom basic events by queuing work on the scheduler
 * and handing the events to the strategy manager. Install detection compares the app's current
 * version with the version stored in the stat_basic prefs. A DauScheduler, started on resume and
 * stopped on pause, triggers reportDau. The constructor parameters are copied into fields in init,
 * which also builds the DauScheduler.
 */
package sg.bigo.sdk.stat.event.basic

import android.content.Context
import sg.bigo.sdk.stat.Scheduler
import sg.bigo.sdk.stat.StrategyManager
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.event.Event
import sg.bigo.sdk.stat.event.basic.internal.DauEvent
import sg.bigo.sdk.stat.event.basic.internal.InstallEvent
import sg.bigo.sdk.stat.event.basic.internal.LoginEvent
import sg.bigo.sdk.stat.event.basic.internal.RegisterEvent
import sg.bigo.sdk.stat.event.common.CommonEventReport
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.packer.DataPackHelper
import sg.bigo.sdk.stat.storage.PrefsStore

internal class BasicEventReport(
    private val context: Context,
    mConfig: Config,
    mScheduler: Scheduler,
    mStrategyManager: StrategyManager,
    mCommonEventReport: CommonEventReport
) {

    private val config: Config
    private val scheduler: Scheduler
    private val strategyManager: StrategyManager
    private val commonEventReport: CommonEventReport
    /**
     * Created on first use, after init has assigned config.
     */
    private val prefs by lazy { PrefsStore(context, config, "stat_basic") }
    /**
     * Read from prefs on every access, not cached.
     */
    private val versionName: String
        get() = prefs.getString(PREF_KEY_VERSION_NAME)
    private val versionCode: Int
        get() = prefs.getInt(PREF_KEY_VERSION_NO)

    private val dauScheduler: DauScheduler

    fun reportInstall() {
        scheduler.execute {
            val versionName = versionName
            val versionCode = versionCode
            val currentVersionName = DataPackHelper.getAppVersionName(context)
            val currentVersionCode = DataPackHelper.getVersionCode(context)
            // On a first run the stored name is empty and the code is 0, so alreadyInstalled is
            // false. After an upgrade from 1.0(10) to 1.1(11) it is true but isSameVersion is
            // false, so an install event is still sent.
            val alreadyInstalled = versionName.isNotEmpty() && versionCode > 0

            val isSameVersion =
                currentVersionName == versionName && currentVersionCode == versionCode

            if (alreadyInstalled && isSameVersion) {
                StatLog.warn { "No need reportInstall, current version: $currentVersionName($currentVersionCode), local version: $versionName($versionCode), alreadyInstalled: $alreadyInstalled, isSameVersion: $isSameVersion" }
                return@execute
            }

            val event = InstallEvent(config.baseUri.install, alreadyInstalled)
            sendFullEvent(event)
            reportDau()
            // new_install is "1" only when a stored version already existed.
            commonEventReport.reportNow(
                "010101001",
                listOf(mapOf("new_install" to (if (alreadyInstalled) 1 else 0).toString()))
            )
            // The version is saved last inside the queued task, so a throw earlier in the task
            // leaves it unsaved and the next call reports again.
            setVersion(currentVersionName, currentVersionCode)
        }
    }

    fun reportRegister(type: String) {
        scheduler.execute {
            val event =
                RegisterEvent(
                    config.baseUri.register,
                    type
                )
            sendFullEvent(event)
        }
    }

    fun reportDau() {
        scheduler.execute {
            // Reports the current page before the DAU event is handed to the strategy manager.
            commonEventReport.reportCurrentPage()
            val dauEvent =
                DauEvent(config.baseUri.dau)
            sendFullEvent(dauEvent)
        }
    }

    fun handleOnResume(withInstall: Boolean) {
        try {
            dauScheduler.start()
        } catch (e: Throwable) {
            StatLog.error { "DauScheduler start failed, error: $e" }
            // If start throws, the DAU check still runs directly and the error is recorded.
            dauScheduler.checkNeedInvokeDauAction()
            strategyManager.statMonitor.recordError(e)
        }
        if (withInstall) {
            reportInstall()
        }
    }

    fun handleOnPause() {
        dauScheduler.stop()
    }

    fun reportLogin(type: String) {
        scheduler.execute {
            val event =
                LoginEvent(
                    config.baseUri.login,
                    type
                )
            sendFullEvent(event)
        }
    }

    fun reportCustomEvent(event: Event) {
        // Custom events go to the strategy manager with 50, where the events built here pass 100.
        scheduler.execute { strategyManager.reportBasicEvent(event, 50) }
    }

    /**
     * 交由上报策略统一管理
     */
    private fun sendFullEvent(event: FullBasicEvent) {
        strategyManager.reportBasicEvent(event, 100)
    }

    private fun setVersion(versionName: String, versionCode: Int) {
        // Stores only a non-empty name with a code of 0 or more; a stored code of 0 still reads as
        // not installed next time.
        if (!(versionName.isEmpty() || versionCode < 0)) {
            prefs.putString(PREF_KEY_VERSION_NAME, versionName)
            prefs.putInt(PREF_KEY_VERSION_NO, versionCode)
            return
        }
        StatLog.warn { "Cannot set version($versionName/$versionCode) to prefs" }
    }

    companion object {
        private const val PREF_KEY_VERSION_NAME = "PREF_KEY_VERSION_NAME"
        private const val PREF_KEY_VERSION_NO = "PREF_KEY_VERSION_NO"
    }

    init {
        config = mConfig
        scheduler = mScheduler
        strategyManager = mStrategyManager
        commonEventReport = mCommonEventReport

        // The callback re-enters reportDau, so each DAU trigger queues a new task on the
        // scheduler.
        dauScheduler = DauScheduler(strategyManager, scheduler) { reportDau() }
    }
}
