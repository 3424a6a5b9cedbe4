/*
 * Measures the elapsed time and thread-CPU time between successive frame callbacks and reports
 * them to listeners through the inherited notify methods. Each doFrame closes the previous sample,
 * fills the single reused FrameStat, notifies listeners, then marks a new begin and baseline. In
 * the foreground it re-posts itself to the Choreographer with a 300 ms delay. In the background
 * the Choreographer callback is removed, and run() drives sampling by re-posting through
 * choreographerEx with a delay argument of 16. A lifecycle listener, registered between start()
 * and stop(), switches between the two modes.
 */
package sg.bigo.apm.plugins.trace.matrix.core

import android.annotation.TargetApi
import android.os.Build
import android.os.SystemClock
import android.view.Choreographer
import app.log.Logger
import com.tencent.matrix.trace.core.AppMethodBeat
import sg.bigo.apm.common.ActivityTracker
import sg.bigo.apm.common.AppUtils

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
internal class FrameMonitorV1 : FrameMonitorBase(), Choreographer.FrameCallback, Runnable {

    private var running = false
    private var background = false

    private var lastFrameTime = 0L
    private var lastCpuTime = 0L

    // frames run while in background; warned once past 120
    private var backgroundFrameCount = 0
    private var stillDrawingWarned = false

    private val stat = FrameStat(0L, 0L, 0L)
    private val choreographerEx: ChoreographerEx? by lazy { ChoreographerEx.create() }

    override fun doFrame(frameTimeNanos: Long) {
        if (!running) return
        val now = SystemClock.uptimeMillis()
        val cpu = SystemClock.currentThreadTimeMillis()
        val previousFrameTime = lastFrameTime
        // No stat is produced while lastFrameTime is 0, so the first callback after start(),
        // stop() or onBackground() only sets the baseline.
        val stat: FrameStat? = if (previousFrameTime > 0L) {
            this.stat.apply {
                frameTime = previousFrameTime
                // In the foreground each span includes the 300 ms post delay: callbacks at uptime
                // 1000 and 1320 give a costMs of 320.
                costMs = now - lastFrameTime
                cpuCostMs = cpu - lastCpuTime
            }
        } else  null
        stat?.let {
            AppMethodBeat.o(1048574)
            notifyFrameStat(it)
        }
        AppMethodBeat.i(1048574)
        notifyBegin()
        lastFrameTime = now
        lastCpuTime = cpu
        // Only the foreground path re-posts here; in the background, run() does the re-posting.
        if (!background) {
            try {
                Choreographer.getInstance().postFrameCallbackDelayed(this, 300)
            } catch (t: Throwable) {
                Logger.error("FrameMonitor", "postFrameCallback failed: ${t.message}")
            }
        }
    }

    override fun run() {
        if (background) {
            // doFrame never reads frameTimeNanos, so 0 is passed. In the foreground the
            // Choreographer callback samples, so a run() left from start() or the background
            // does nothing.
            doFrame(0)
            backgroundFrameCount++
            choreographerEx?.postFrameCallback(this, 16)

            if (!stillDrawingWarned && backgroundFrameCount > 120) {
                stillDrawingWarned = true
                Logger.error("FrameMonitor", "still doFrame in background, maybe animation not pause")
            }
        }
    }

    override fun stop() {
        if (!running) return
        running = false
        // Zeroed so that a later start() does not report the stopped gap as one long frame.
        lastFrameTime = 0
        lastCpuTime = 0
        AppUtils.unregisterLifecycleCallbacks(visibilityListener)
    }

    override fun start() {
        if (running) return
        running = true
        // The mode is read at start so only the matching scheduler is armed; the listener keeps it
        // current afterwards.
        background = AppUtils.isInBackground()
        AppUtils.registerLifecycleCallbacks(visibilityListener)
        if (!background) {
            try {
                Choreographer.getInstance().postFrameCallbackDelayed(this, 0)
            } catch (t: Throwable) {
                Logger.error("FrameMonitor", "postFrameCallback failed: ${t.message}")
            }
        }
        // Posted even in foreground; run() samples and re-posts itself only while background is
        // true.
        choreographerEx?.postFrameCallback(this, 0)
    }

    private val visibilityListener = object : ActivityTracker() {

        override fun onForeground() {
            background = false
            backgroundFrameCount = 0
            stillDrawingWarned = false
            if (running && !background) {
                try {
                    Choreographer.getInstance().postFrameCallbackDelayed(this@FrameMonitorV1, 0)
                } catch (t: Throwable) {
                    Logger.error("FrameMonitor", "postFrameCallback failed: ${t.message}")
                }
            }
            notifyBackground(false)
        }

        override fun onBackground() {
            background = true
            // Resetting the baseline keeps the gap from the mode switch out of the next sample.
            lastFrameTime = 0
            lastCpuTime = 0
            try {
                Choreographer.getInstance().removeFrameCallback(this@FrameMonitorV1)
            } catch (t: Throwable) {
                Logger.error("FrameMonitor", "removeFrameCallback failed: ${t.message}")
            }
            // When choreographerEx is null, background frames are not sampled at all.
            choreographerEx?.postFrameCallback(this@FrameMonitorV1, 16)
            notifyBackground(true)
        }
    }
}
