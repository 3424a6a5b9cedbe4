/*
 * Runs FPS collection through the shared FrameMonitor unless the plugin's dynamic data switches it
 * off, and dispatches each reported FPSStat through ApmEvents under FPSPlugin. init checks the
 * switch and the API level. run, expected afterwards, sets up the monitor if it is not started,
 * attaches the forwarder, then starts it.
 */
package sg.bigo.apm.plugins.fps

import android.content.Context
import app.log.Logger
import sg.bigo.apm.Apm
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.dispatch.ApmEvents
import sg.bigo.apm.plugins.fps.frame.FrameListener
import sg.bigo.apm.plugins.fps.frame.FrameMonitor

class FPSPlugin : ApmPlugin {

    constructor(builder: FPSConfig.Builder.() -> Unit) : this(FPSConfig.Builder().apply(builder).build())

    constructor() : this(FPSConfig.Builder().build())

    private var enabled: Boolean = true

    constructor(traceConfig: FPSConfig) : super() {
        this.traceConfig = traceConfig
    }

    private val traceConfig: FPSConfig

    private fun isFpsEnabled(): Boolean {
        // Read fresh on each call, so a change in plugin data between init and run takes effect.
        // Missing data or a missing key means enabled.
        val config = Apm.requireInstance().config.getPluginData(name)
        return config?.optBoolean("fps", true) ?: true
    }

    override fun init(context: Context): Boolean {
        var ret = false
        if (isFpsEnabled()) {
            Logger.debug(TAG, "FPSPlugin setup")
            // Below API 16, enabled is cleared, so later run calls only log a warning.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                Logger.error(TAG, "[FrameBeat] API is low Build.VERSION_CODES.JELLY_BEAN(16), TracePlugin is not supported")
                enabled = false
                return false
            } else {
                ret = true
            }
        }

        return ret
    }

    override fun run() {
        if (enabled && isFpsEnabled()) {
            Logger.info(TAG, "fps start!")
            // Setup is skipped while the singleton monitor reports started, so its existing config
            // and listener stay in place.
            if (!FrameMonitor.getInstance().isStarted) {
                try {
                    FrameMonitor.getInstance().init(traceConfig)
                    FrameMonitor.getInstance().listener = FPSStatForwarder()
                } catch (e: RuntimeException) {
                    // A failing init ends run before start is called.
                    Logger.error(TAG, "[start] RuntimeException:%s", e)
                    return
                }
            }
            FrameMonitor.getInstance().start()
        } else {
            Logger.warn(TAG, "[start] FPSPlugin is unSupported!")
        }
    }

    override fun getName(): String = TAG

    companion object {
    }

    class FPSStatForwarder : FrameListener {
        override fun onReport(stat: FPSStat) {
            ApmEvents.dispatchEvent(FPSPlugin::class.java, stat)
        }
    }
}
private const val TAG = "FPSPlugin"
