/*
 * Initializes the anti-SDK as a stage-0, priority-1 startup unit. setupAntiSdk fills a config
 * builder with a background scheduler, fixed feature flags, a native-library loader used as the
 * key filter, the account-id and channel suppliers, a logger and an empty marker. It then
 * initializes the client with the application context. Five seconds later a coroutine resets the
 * shared instance and reports its info string as one stat event. The nested types are the small
 * adapters passed to the builder.
 */
package sg.bigo.stalar.init.unit

import android.content.Context
import app.splitinstall.loader.SplitLoader
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import sg.bigo.common.AppContext
import sg.bigo.common.NativeLibLoader
import sg.bigo.core.task.AppExecutors
import sg.bigo.core.task.TaskType
import sg.bigo.sdk.antisdk.AntiSdkClient
import sg.bigo.sdk.antisdk.callback.ConfigMarker
import sg.bigo.sdk.antisdk.callback.EventReporter
import sg.bigo.sdk.antisdk.callback.FeatureFlags
import sg.bigo.sdk.antisdk.callback.KeyFilter
import sg.bigo.sdk.antisdk.callback.StringSupplier
import sg.bigo.sdk.antisdk.callback.TaskScheduler
import sg.bigo.sdk.antisdk.callback.TokenProvider
import sg.bigo.sdk.antisdk.callback.AntiSdkConfig
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.statistics.StatReporter
import sg.bigo.stalar.getAccountId
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.util.ChannelUtil
import sg.bigo.stalar.util.SLog

class AntiUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {

    override fun getPriority(): Int {
        return 1
    }

    override fun getStage(): Int {
        return 0
    }

    /**
     * The logged duration covers only the synchronous setup, not the delayed report.
     */
    override fun runInit() {
        logDebug("AntiUnit start init")
        val time = System.currentTimeMillis()
        setupAntiSdk(appInfo.application)
        logDebug("AntiUnit init finish:" + (System.currentTimeMillis() - time))
    }

    private fun setupAntiSdk(context: Context) {
        val configBuilder = AntiSdkConfig.Builder()
        configBuilder.setTaskScheduler(BackgroundExecutor2)
        configBuilder.setFeatureFlags(AntiFeatureFlags())
        // Treats a non-empty key as a library name. It tries a native load, falls back to loading
        // a split with that name, and returns true either way. Null or empty keys return false.
        configBuilder.setKeyFilter(object : KeyFilter {
            override fun matches(key: String?): Boolean {
                logDebug("AntiUnit loadLibrary ${key}}")
                if (key != null && key.isNotEmpty()) {
                    try {
                        // check turns a false result into an IllegalStateException, so the catch
                        // also covers a load that only reports failure.
                        check(NativeLibLoader.loadLibrary(key))
                    } catch (t: Throwable) {
                        // An exception thrown by loadSplit is not caught here, so it propagates
                        // out of matches.
                        SplitLoader.loadSplit(key)
                    }
                    return true
                }
                return false
            }
        })
        configBuilder.setIdSupplier(AntiChannelProvider())
        configBuilder.setEventReporter(AntiSdkLogger())
        configBuilder.setTokenProvider(AntiDeviceIdProvider())
        configBuilder.setMarker(EmptyCallback)
        AntiSdkClient.getInstance().initialize(context, configBuilder.build())
        // Report the anti-SDK info 5 s after setup
        GlobalScope.launch {
            // delay suspends the coroutine without holding a thread, and GlobalScope binds the
            // task to no lifecycle.
            delay(5000L)
            collectAntiInfo()
        }
    }

    private fun collectAntiInfo() {
        // reset runs before getInfo. A null info is reported as an empty string under the key
        // info.
        AntiSdkClient.getSharedInstance().reset()
        val info = AntiSdkClient.getSharedInstance().getInfo()
        val antiInfo = info ?: ""
        val params = HashMap<String, String>()
        params["info"] = antiInfo
        StatReporter.reportEvent("", params)
    }

    object EmptyCallback : ConfigMarker


    /**
     * Supplies the account id to the SDK through the id-supplier slot.
     */
    class AntiChannelProvider : StringSupplier {
        override fun get(): String {
            return getAccountId()
        }
    }

    class AntiSdkLogger : EventReporter {
        override fun reportEvent(type: String?, content: String?) {
            // Events are logged at verbose level only in non-release builds or when debug is
            // enabled, while errors and stats are always logged.
            if (!isReleaseBuild || DeviceInfo.debugEnabled) {
                SLog.verbose("AntiSDK", "$type $content")
            }
        }

        override fun reportError(tag: String?, msg: String?) {
            SLog.warn("AntiSDK", "$tag $msg")
        }

        override fun reportStat(category: String?, log: String?) {
            SLog.assertLog("AntiSDK", "$category $log")
        }
    }

    class AntiFeatureFlags : FeatureFlags {
        /**
         * These are fixed answers: A and D are on, and B and C are off.
         */
        override fun isFeatureC(): Boolean {
            return false
        }

        override fun isFeatureA(): Boolean {
            return true
        }

        override fun isFeatureD(): Boolean {
            return true
        }

        override fun isFeatureB(): Boolean {
            return false
        }
    }

    object BackgroundExecutor2 : TaskScheduler {
        /**
         * A null block is dropped, and any other block is scheduled on the background executor
         * after delayMillis.
         */
        override fun postDelayed(block: Runnable?, delayMillis: Long) {
            if (block != null) {
                AppExecutors.get().schedule(TaskType.BACKGROUND, delayMillis, block)
            }
        }
    }

    private class AntiDeviceIdProvider : TokenProvider {
        /**
         * Returns the app channel, or an empty string when ChannelUtil gives null.
         */
        override fun getToken(): String {
            return ChannelUtil.getChannel() ?: ""
        }
    }
}
