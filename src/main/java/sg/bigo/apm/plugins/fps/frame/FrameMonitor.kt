/*
 * Singleton that measures frame rate by wiring a Choreographer frame interval, a FrameTracer and a
 * TimeMachine together. init must run first, on the main thread: it stores the config, reads the
 * real vsync interval, creates the tracer when the config enables it and builds the time machine.
 * start then only asks the time machine to schedule; its onStart callback begins tracing. Its
 * onStop callback stops tracing, pulls a summary from FPSCalculator and hands any non-null result
 * to listener.
 */
package sg.bigo.apm.plugins.fps.frame

import android.annotation.TargetApi
import android.os.Looper
import android.view.Choreographer
import app.log.Logger
import sg.bigo.apm.plugins.fps.FPSConfig
import sg.bigo.apm.plugins.fps.timemachine.TimeMachine
import sg.bigo.apm.plugins.fps.timemachine.TimeMachineCallback
import sg.bigo.common.AppContext

@TargetApi(16)
class FrameMonitor private constructor() {

    private lateinit var config: FPSConfig

    private lateinit var timeMachine: TimeMachine

    private var frameTracer: FrameTracer? = null

    var listener: FrameListener? = null

    private var started = false

    val isStarted: Boolean get() = started

    /**
     * One vsync at 60 Hz (1e9 / 60 ≈ 16,666,666 ns); init overwrites it with the value
     * Choreographer actually uses, and FPSCalculator divides each frame gap by it.
     */
    var frameIntervalNanos = 16666666L
        private set

    /**
     * Length of one averaging window in ms; FPSCalculator closes a window once its accumulated
     * time passes this. report needs sampleDurationMs / collectWindowMs windows, e.g. 10000 / 1000
     * = 10 samples.
     */
    val collectWindowMs
        get() = config.getTimeSliceMS()

    val sampleDurationMs
        get() = config.getMinCollectTime()

    /**
     * 开始帧率采集记录，可在子线程
     *
     * 需先调用[init]完成初始化
     */
    @Synchronized
    fun start() {
        // started is set only by init, so calling start before init takes the error branch: it
        // logs when AppContext.isEnabled() is true, otherwise it throws.
        if (started) {
            timeMachine.scheduleStart()
        } else {
            if (AppContext.isEnabled()) {
                Logger.error(TAG, "onStart error init failed")
            } else {
                throw RuntimeException("onStart error init failed")
            }
        }
    }

    /**
     * 需在主线程调用初始化
     */
    fun init(config: FPSConfig) {
        // On the wrong thread init returns before setting config or started, so config stays
        // uninitialised and a later start fails.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            if (AppContext.isEnabled()) {
                Logger.error(TAG, "must be init in main thread!")
            } else {
                throw AssertionError("must be init in main thread!")
            }
            return
        }
        this.config = config

        Choreographer.getInstance().apply {
            // If the field can't be read, readField logs and returns null, and the !! then throws.
            this@FrameMonitor.frameIntervalNanos = readField<Long>(this, "mFrameIntervalNanos")!!
        }
        started = true

        // Without a tracer the time-machine callbacks skip tracing through the safe calls, but
        // onStop still calls report, which clears the page data.
        if (config.isEnable()) {
            frameTracer = FrameTracer(config)
        }
        setupTimeMachine()
    }

    fun setupTimeMachine() {
        // Calling this again replaces the time machine, and the old one's callback is no longer
        // the one held here.
        timeMachine = TimeMachine(config.getNextStopTime(), config.getNextStartTime())
        timeMachine.setCallback(object : TimeMachineCallback {
            override fun onStop() {
                frameTracer?.stop()
                // report resets the shared page data whether or not it returns a stat, so each
                // stop starts the next period empty.
                val stat = FPSCalculator.report()
                if (stat != null) {
                    listener?.onReport(stat)
                }
            }

            override fun onStart() {
                frameTracer?.start()
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> readField(any: Any, fieldName: String): T? {
        return try {
            any.javaClass.getDeclaredField(fieldName).apply {
                isAccessible = true
            }[any] as T
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(TAG, e.toString())
            null
        }
    }

    companion object {
        private var TAG = "FPSPugin.TraceMoniter"

        private val INSTANCE = FrameMonitor()

        fun getInstance() = INSTANCE
    }
}
