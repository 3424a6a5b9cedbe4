/*
 * Watches frame timings and, for each frame slower than the configured threshold, copies the
 * method-beat records taken during that frame and posts them to a background handler as a
 * MethodTraceTask. init registers this object as a frame observer, and run starts the frame
 * monitor and method recording. onFrameBegin places a mask index, and onFrameStat reads from it
 * and releases it. Going to background ends recording until the app returns.
 */
package sg.bigo.apm.plugins.trace.matrix

import android.content.Context
import android.os.Build
import com.tencent.matrix.trace.core.AppMethodBeat
import com.tencent.matrix.util.MatrixHandlerThread
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.common.AppUtils
import sg.bigo.apm.plugins.trace.matrix.core.FrameMonitorHolder
import sg.bigo.apm.plugins.trace.matrix.core.FrameStat
import sg.bigo.apm.plugins.trace.matrix.core.FrameStatListener

class MethodTracePlugin private constructor(private val config: TraceConfig) : ApmPlugin(), FrameStatListener {

    override fun getName() = "MethodTracePlugin"

    init {
        isDebug = config.isDebug
    }

    constructor(block: TraceConfig.TraceConfigBuilder.() -> Unit) : this(
        TraceConfig.TraceConfigBuilder().apply(block).build()
    )

    /**
     * Mark set at frame start; it lives only until the next onFrameStat, onFrameBegin or
     * background switch, and each of these releases and clears it.
     */
    private var frameMask: AppMethodBeat.IndexRecord? = null

    companion object {
        @Volatile
        var isTracing = false
            private set

        var isDebug = false
            private set

        private val sdkSupported = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN
    }

    override fun run() {
        if (!sdkSupported) return
        isTracing = true
        FrameMonitorHolder.instance.start()
        // Recording starts only in foreground; otherwise onVisibilityChanged begins it when the
        // app returns.
        if (!AppUtils.isInBackground()) {
            AppMethodBeat.dispatchBegin()
        }
    }

    fun stopTracing() {
        if (!sdkSupported) return
        isTracing = false
        FrameMonitorHolder.instance.stop()
        AppMethodBeat.dispatchEnd()
    }

    override fun init(context: Context): Boolean {
        if (!sdkSupported) return false
        FrameMonitorHolder.instance.addObserver(this)
        return true
    }

    override fun onFrameBegin() {
        frameMask?.release()
        frameMask = null
        // No mask is set while time updates are paused, so the matching onFrameStat does nothing.
        if (!AppMethodBeat.isPauseUpdateTime()) {
            frameMask = AppMethodBeat.getInstance().maskIndex("MethodTracePlugin#onFrameBegin")
        }
    }

    override fun onFrameStat(frameStat: FrameStat) {
        frameMask?.let { mask ->
            try {
                // With a 700 ms threshold, a 750 ms frame is traced but a 700 ms frame is not.
                if (frameStat.costMs > config.frameThresholdMs && !AppMethodBeat.isPauseUpdateTime()) {
                    val methodBeatData = AppMethodBeat.getInstance().copyData(mask)
                    val scene = AppMethodBeat.getVisibleScene()
                    MatrixHandlerThread.getDefaultHandler().post(
                        MethodTraceTask(
                            frameStat.copy(), methodBeatData, scene, config
                        )
                    )
                }
            } finally {
                mask.release()
            }
        }
        frameMask = null
    }

    override fun onVisibilityChanged(background: Boolean) {
        if (background) {
            // Releasing here means a frame that spans the switch finds no mask and is not traced.
            frameMask?.release()
            frameMask = null
            AppMethodBeat.dispatchEnd()
        } else {
            AppMethodBeat.dispatchBegin()
        }
    }
}
