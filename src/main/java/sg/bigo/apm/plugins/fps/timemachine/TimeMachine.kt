/*
 * Alternates two phases through posts to the main thread, with each runnable posting the other.
 * Phase 1 begins with onStart and lasts typeOneDurationMs; phase 2 begins with onStop and lasts
 * typeTwoDurationMs. Going to background records the time left in the current phase and cancels
 * the posts. Returning to foreground reposts the pending runnable after that remainder. Lifecycle
 * callbacks are registered at construction, and activity resume and pause also send onStart or
 * onStop directly. Call setCallback before scheduleStart so the first onStart is not lost.
 */
package sg.bigo.apm.plugins.fps.timemachine

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import app.log.Logger
import sg.bigo.apm.common.ActivityTracker
import sg.bigo.apm.common.AppUtils

class TimeMachine(
    private val typeOneDurationMs: Long,
    private val typeTwoDurationMs: Long
) {

    /**
     * Set only by onForegroundChanged, and false until the first foreground callback, so an early
     * startRunnable skips onStart.
     */
    private var inForeground : Boolean = false
    private var callback: TimeMachineCallback? = null

    // 1 : onStart, 2: onStop
    private var phase = 1

    /**
     * Elapsed-realtime mark of the current phase's start, used to measure the time already spent
     * when the app goes to background.
     */
    private var lastElapsedMs = 0L

    /**
     * Milliseconds left in the current phase when the app last went to background. It stays -1
     * until the first background, so the first foreground event reschedules nothing.
     */
    private var nextTime = -1L

    private val startRunnable: Runnable = object : Runnable {
        override fun run() {
            Logger.info(TAG, "postDelayed next stop runnable : $typeOneDurationMs, isMain: ${Looper.getMainLooper().thread == Thread.currentThread()}")
            setPhase(1)
            setLastElapsedMs(SystemClock.elapsedRealtime())
            // In the background the phase still changes, but onStart is not sent.
            if (isInForeground()) {
                callback?.onStart()
            }
            sg.bigo.common.MainThreadUtils.postDelayed(stopRunnable, typeOneDurationMs)
        }
    }

    private val stopRunnable: Runnable = object : Runnable {
        override fun run() {
            Logger.info(TAG, "postDelayed next start runnable : $typeTwoDurationMs, isMain: ${Looper.getMainLooper().thread == Thread.currentThread()}")
            // Unlike startRunnable, this sends onStop even in background.
            setPhase(2)
            setLastElapsedMs(SystemClock.elapsedRealtime())
            callback?.onStop()
            sg.bigo.common.MainThreadUtils.postDelayed(startRunnable, typeTwoDurationMs)
        }
    }

    init {
        AppUtils.registerLifecycleCallbacks(object : ActivityTracker() {
            override fun onForeground() {
                super.onForeground()
                onForegroundChanged(true)
            }

            override fun onBackground() {
                super.onBackground()
                onForegroundChanged(false)
            }

            override fun onResumedActivity(activity: Activity?) {
                super.onResumedActivity(activity)
                Logger.debug(TAG, "onResumed")
                // Resuming during phase 1 repeats onStart, while pausing always sends onStop,
                // whatever the phase.
                if (getPhase() == 1) {
                    callback?.onStart()
                } else {
                    Logger.debug(TAG, "onResume dont start collect")
                }
            }

            override fun onPausedActivity(activity: Activity?) {
                super.onPausedActivity(activity)
                Logger.debug(TAG, "onPaused")
                callback?.onStop()
            }
        })
    }

    @Synchronized
    fun cancelScheduled() {
        Logger.info(TAG, "stopMachine remove runnable")
        sg.bigo.common.MainThreadUtils.removeCallbacks(stopRunnable)
        sg.bigo.common.MainThreadUtils.removeCallbacks(startRunnable)
    }

    @Synchronized
    fun scheduleStart() {
        Logger.info(TAG, "startTimeMachine post start")
        // Cancelling first keeps a repeated call from leaving two cycles running.
        cancelScheduled()
        sg.bigo.common.MainThreadUtils.post(startRunnable)
    }

    fun onForegroundChanged(foreground : Boolean) {
        this.inForeground = foreground
        if (foreground) {
            if (nextTime != -1L) {
                cancelScheduled()
                Logger.info(TAG, "onForeground type: $phase, time: $nextTime")
                val phaseLength = if (getPhase() == 1) typeOneDurationMs else typeTwoDurationMs
                // Backdates the phase start so a later background measures the whole phase. For
                // example, with a phase 1 of 300000 ms and 120000 left, the mark is set 180000 ms
                // in the past.
                setLastElapsedMs(SystemClock.elapsedRealtime() - (phaseLength - nextTime))
                // Phase 1 resumes counting toward stop, phase 2 toward start.
                sg.bigo.common.MainThreadUtils.postDelayed(if (getPhase() == 1) stopRunnable else startRunnable, nextTime)
            }
        } else {
            // For example, a phase 2 of 900000 ms that started 200000 ms ago gives a nextTime of
            // 700000.
            val spentMs = SystemClock.elapsedRealtime() - lastElapsedMs
            val nextConsume = if (getPhase() == 1) typeOneDurationMs else typeTwoDurationMs
            nextTime = nextConsume - spentMs
            Logger.info(TAG, "onBackground nextTime: $nextTime")
            cancelScheduled()
        }
    }

    fun isInForeground(): Boolean {
        return inForeground
    }

    fun getPhase(): Int {
        return phase
    }

    fun setPhase(phase: Int) {
        this.phase = phase
    }

    fun setLastElapsedMs(lastElapsedMs: Long) {
        this.lastElapsedMs = lastElapsedMs
    }

    fun setCallback(callback: TimeMachineCallback) {
        this.callback = callback
    }


    companion object {
        private const val TAG = "FPSPugin.TimeMachine"
    }
}
