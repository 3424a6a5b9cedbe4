/*
 * Measures main-thread frame timing by running itself as a Runnable in the Choreographer's
 * animation queue, added through reflection, and re-adding itself each time with a due time one
 * FRAME_INTERVAL ahead. Each onFrame takes the uptime and thread-CPU time since the previous run
 * and reports them to observers. An AppMethodBeat o/i pair with one fixed id wraps each report. A
 * separate public FrameCallback keeps re-posting itself through scheduleFrame, and callbackPosted
 * keeps at most one such post pending. An ActivityTracker registered in start() flips the
 * background flag, removes that callback and drives a ViewRootChecker, and stop() resets state and
 * unregisters it; every scheduling path first checks running.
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
import java.lang.reflect.Method

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
internal class FrameMonitor(
    private val choreographer: Choreographer,
    private val callbackQueueLock: Any,
    private val animationQueue: Any,
    private val addAnimationQueue: Method
) : FrameMonitorBase(), Runnable {
    companion object {
        private const val TAG = "FrameMonitor"
        private const val FRAME_INTERVAL = 16L // 一个屏幕刷新周期，60fps
    }

    @Volatile
    private var running = false
    @Volatile
    private var background = false
    /**
     * A value of 0 means no previous frame, so the first onFrame after start() or stop() reports
     * nothing.
     */
    @Volatile
    private var lastFrameMillis: Long = 0
    private var lastThreadMillis: Long = 0
    /**
     * This count only goes up when a switch to background finds no checker, and creation is
     * attempted only while it is below 3, so at most two attempts are made.
     */
    private var retryCount = 0 // 获取ViewRootImpl失败时的重试次数
    private var viewRootChecker: ViewRootChecker? = null
    /**
     * This is true while frameCallback is pending; it is cleared when the callback fires or is
     * removed.
     */
    @Volatile
    private var callbackPosted = false
    private var backgroundFrameCount = 0
    private var backgroundWarned = false

    /**
     * One instance is mutated and handed to listeners on every frame, so a listener that keeps it
     * sees later values.
     */
    private val frameStat = FrameStat(0L, 0L, 0L)

    private val foregroundListener = object : ActivityTracker() {
        // scheduleFrame with callNow=true skips the callbackPosted check, because a post made
        // before going to background may have been removed.
        override fun onForeground() {
            background = false
            backgroundFrameCount = 0
            backgroundWarned = false
            if (running) {
                // 重启主动补偿scheduleFrame
                scheduleFrame(0, true)
            }
            viewRootChecker?.clearDispatch()
            notifyBackground(false)
        }

        // Only the public callback is removed here; onFrame keeps re-adding itself to the
        // animation queue, which is why checkBackground counts background frames.
        override fun onBackground() {
            background = true
            removeFrameCallback()
            if (viewRootChecker == null) {
                retryCount++
                if (retryCount < 3) {
                    viewRootChecker = createDiffTimerChecker()
                }
            }
            viewRootChecker?.captureViewRootImpl()
            notifyBackground(true)
        }
    }

    // FrameCallbak只分发一个FRAME_CALLBACK_FIRE，没有数据。所以需要scheduleFrame补偿
    private val frameCallback = Choreographer.FrameCallback { // frameTimeNanos是vsync信号实际产生的时间
        // 这里把doFrame放到uiThread的post队列末尾主动去补偿，而没有使用下个vsync再执行doFrame（也许这个vsync被其他业务消耗了）
        callbackPosted = false
        // The callback does no measuring itself; while running in the foreground it only re-posts
        // with a 300 ms delay.
        if (running && !background) { // 放到这之后
            // 这里采用延时，如果发现任务繁忙，就不要doFrame了，停留在任务队列末尾
            scheduleFrame(300)
        }
    }

    private fun removeFrameCallback() {
        choreographer.removeFrameCallback(frameCallback)
        callbackPosted = false
    }

    override fun run() {
        onFrame() // doFrame
    }

    /**
     * Example: the previous run was at uptime 1000 and now is 1018, so frameTime is 1000, costMs
     * is 18, and the next run is due at 1034.
     */
    private fun onFrame() {
        if (!running) {
            return
        }

        val now = SystemClock.uptimeMillis()
        val threadTime = SystemClock.currentThreadTimeMillis()
        var stat: FrameStat? = null
        if (lastFrameMillis > 0) {
            frameStat.frameTime = lastFrameMillis
            frameStat.costMs = now - lastFrameMillis
            frameStat.cpuCostMs = threadTime - lastThreadMillis
            stat = frameStat
        }
        if (stat != null) {
            AppMethodBeat.o(1048574)
            notifyFrameStat(stat)
        }
        checkBackground()
        AppMethodBeat.i(1048574)
        notifyBegin()

        // The value passed is an absolute uptime, which is the same kind start() passes, and
        // lastFrameMillis is updated only after the listeners have been notified.
        addFrameCallback(this, now + FRAME_INTERVAL)
        lastFrameMillis = now
        lastThreadMillis = threadTime
    }

    private fun checkBackground() {
        if (background) {
            backgroundFrameCount++
            // 在后台进行doFrame，后续可能Vsync大风暴等问题
            if (backgroundFrameCount > 120 && !backgroundWarned) {
                backgroundWarned = true
                Logger.error(TAG, "still doFrame in background, maybe animation not pause")
            }
            viewRootChecker?.checkTimeout()
        }
    }

    /**
     * 外面调用removeXXX后，ApiContainer会把它们锁死
     * Choreographer.removeCallbacksLocked
     * Choreographer.addCallbackLocked
     * Choreographer.doFrame
     */
    private fun addFrameCallback(runnable: Runnable, delay: Long) {
        try {
            synchronized(callbackQueueLock) {
                addAnimationQueue.invoke(animationQueue, delay, runnable, null)
            }
        } catch (e: Throwable) {
            Logger.error(TAG, "addFrameCallback failed: ${e.message}")
        }
    }

    /**
     * Passive calls are dropped when a post is already pending or the app is in the background.
     */
    private fun scheduleFrame(delay: Long, callNow: Boolean = false) {
        if (!running) {
            return
        }
        if (!callNow) {
            // 被动调用
            if (callbackPosted || background) {
                // 当返回前台时，可能上一次调度被吃掉了
                return
            }
        }
        callbackPosted = true
        choreographer.postFrameCallbackDelayed(frameCallback, delay)
    }

    override fun stop() {
        if (!running) {
            return
        }
        running = false
        // Clearing the last frame times keeps a later start() from reporting a gap that spans the
        // stopped period.
        lastFrameMillis = 0
        lastThreadMillis = 0
        removeFrameCallback()
        AppUtils.unregisterLifecycleCallbacks(foregroundListener)
    }

    override fun start() {
        if (running) {
            return
        }
        running = true
        // The initial state is taken from AppUtils because the tracker only reports changes.
        background = AppUtils.isInBackground()
        AppUtils.registerLifecycleCallbacks(foregroundListener)
        // addFrameCallback补偿2条路径：
        // 1. 主动补偿
        // 2. FrameCallbak被动补偿
        addFrameCallback(this, SystemClock.uptimeMillis())
        scheduleFrame(0)
    }
}
