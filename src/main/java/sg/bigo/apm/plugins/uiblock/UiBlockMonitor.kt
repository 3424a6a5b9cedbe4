/*
 * Runs UI-block detection as an Apm plugin, only while an Activity of this app is resumed. init
 * returns false when the dynamic flag is off or the platform is below Jelly Bean. Otherwise it
 * picks a collector by API level, wraps it in a FrameBlockMonitor, and registers a lifecycle
 * tracker that starts detection on the first resume and stops it on background. The started flag
 * keeps repeated resumes from starting it twice, and events are forwarded asynchronously to the
 * Apm handler registry.
 */
package sg.bigo.apm.plugins.uiblock

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Looper
import android.util.Log
import sg.bigo.apm.Apm
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.apm.common.ActivityTracker
import sg.bigo.apm.common.AppUtils

class UiBlockMonitor(private val mConfig: BlockConfig) : ApmPlugin() {
    override fun getName() = "UIBlockMonitor"
    private var started: Boolean = false
    private var blockDetector: FrameBlockMonitor? = null

    /**
     * This lets callers configure the plugin with a lambda that is applied to a fresh Builder.
     */
    @Suppress("unused")
    constructor(config: BlockConfig.Builder.() -> Unit) : this(BlockConfig.Builder().also(config).build())

    override fun init(context: Context): Boolean {
        if (!mConfig.isUiBlockEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false
        }
        // Above API 22 the BlockGroupCollector is used; at API 22 and below it is the
        // BlockMergeCollector.
        val sampler = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            BlockGroupCollector(Looper.getMainLooper(), mConfig, 1000)
        } else {
            BlockMergeCollector(Looper.getMainLooper(), mConfig, 1500)
        }
        blockDetector = FrameBlockMonitor(sampler)

        AppUtils.registerLifecycleCallbacks(object : ActivityTracker() {
            override fun onResumedActivity(activity: Activity) {
                if (!started) {
                    started = true
                    // The collector's handler is created again on each start, after a background
                    // stop.
                    sampler.createHandler()
                    // 仅当本APP Activity在前台可见时才启动卡顿检测
                    blockDetector!!.start()
                }
            }

            override fun onBackground() {
                Log.d("UIBlockMonitor", "stop collect ui block")
                // Resetting the flag lets the next resumed Activity start detection again.
                started = false
                blockDetector!!.stop()
            }
        })
        return true
    }

    fun onEvent(event: MonitorEvent) {
        Apm.requireInstance().handlerRegistry.dispatchAsync(this, event)
    }

    @SuppressLint("NewApi")
    override fun run() {
        // do nothing
    }
}
