/*
 * Keeps a self-reposting Choreographer frame callback chain running while collecting. Each
 * callback after the first passes the gap since the previous frame timestamp to
 * FPSCalculator.onFrame and posts itself again. stop clears the flag and removes the pending
 * callback, so the chain ends and a later start can post a fresh one.
 */
package sg.bigo.apm.plugins.fps.frame

import android.annotation.TargetApi
import android.view.Choreographer
import app.log.Logger
import sg.bigo.apm.plugins.fps.FPSConfig

@TargetApi(16)
class FrameTracer(config: FPSConfig) {

    var lastFrameTimeNanos = 0L

    private var collecting = false

    @Volatile
    private var frameCallbackPosted = false

    val isCollecting: Boolean
        get() = collecting

    @Synchronized
    fun start() {
        Logger.info(TAG, "onStartCollect")
        collecting = true
        // Stops a second callback chain from being posted; stop() clears the flag and removes
        // the pending callback of the old chain.
        if (!frameCallbackPosted) {
            frameCallbackPosted = true
            // Cleared so the first callback of a new chain only stores a baseline instead of
            // measuring the gap across the paused period.
            lastFrameTimeNanos = 0L
            Choreographer.getInstance().postFrameCallback(frameCallback)
            Logger.info(TAG, "startDoFrame success")
        } else {
            Logger.warn(TAG, "startDoFrame failed")
        }
    }

    /**
     * 提前结束一次帧率检测
     */
    fun stop() {
        Logger.info(TAG, "onStopCollect")
        collecting = false
        Choreographer.getInstance().removeFrameCallback(frameCallback)
        frameCallbackPosted = false
    }

    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            // A callback already queued when stop ran returns here without reposting, which ends
            // the chain.
            if (!isCollecting) {
                Logger.info(tag, "stop doFrame by isAlive")
                return
            }
            // The first frame has no predecessor, so nothing is measured; e.g. frames at 100 ms
            // then 116.7 ms give dt 16.7 ms on the second callback.
            if (lastFrameTimeNanos == 0L) {
                lastFrameTimeNanos = frameTimeNanos
                Choreographer.getInstance().postFrameCallback(this)
            } else {
                /*
                 * statistics graphic data
                 */
                val dt = frameTimeNanos - lastFrameTimeNanos
                FPSCalculator.onFrame(dt)
                lastFrameTimeNanos = frameTimeNanos
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
    }

    companion object {
        private var TAG = "FPSPugin.FrameTracer"

        val tag get() = TAG
    }

}
