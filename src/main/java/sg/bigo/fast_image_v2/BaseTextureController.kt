/*
 * Bridges a TexturePlayer to a TextureListener. Construction configures the player from
 * controllerConfig and registers one RenderListener, whose callbacks pass through open hooks that
 * subclasses can override before anything reaches the listener. Playback commands go straight to
 * the player, and release only unregisters that callback. A shared paused flag records whether a
 * Flutter lifecycle pause stopped playback, so that RESUMED undoes only that pause.
 */
package sg.bigo.fast_image_v2

import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseTextureController(
    protected val player: TexturePlayer,
    private val listener: TextureListener,
    protected val controllerConfig: ControllerConfig
) : PlaybackController {
    /**
     * Set only when a lifecycle PAUSED actually paused a running player. compareAndSet stops
     * repeated PAUSED or RESUMED events from pausing or resuming the player twice.
     */
    private val paused = AtomicBoolean(false)

    /**
     * Kept in a field so that release removes the same instance that init added.
     */
    private val callback = object : RenderListener {
        // Player pause events go to onPaused, which does nothing by default.
        override fun onPause() {
            onPaused()
        }

        override fun onFinish() {
            onCompleted()
        }

        override fun onStart() {
            onStarted()
        }

        override fun onFrame(
            flipped: Boolean,
            currentFrame: Int,
            frameCount: Int,
            loops: Int,
            duration: Long
        ) {
            onFrameInfo(flipped, currentFrame, frameCount, loops, duration)
        }

        override fun onLoop(loop: Int) {
            onProgress(loop)
        }

        override fun onError(
            currentFrame: Int,
            frameCount: Int,
            errorCode: TextureRenderErrCode,
            message: String?
        ) {
            this@BaseTextureController.onError(currentFrame, frameCount, errorCode, message)
        }
    }

    open fun onStarted() {
        listener.onStart()
    }

    open fun onCompleted() {
        // After a finish, closeBitmap is whatever closesBitmapOnFinish() returns.
        listener.onFinish(closesBitmapOnFinish())
    }

    open fun onPaused() {
    }

    open fun onFrameInfo(
        flipped: Boolean,
        currentFrame: Int,
        frameCount: Int,
        loops: Int,
        duration: Long
    ) {
        listener.onFrameInfo(flipped, currentFrame, frameCount, loops, duration)
    }

    abstract fun closesBitmapOnFinish(): Boolean

    open fun onProgress(progress: Int) {
        listener.onProgress(progress)
    }

    open fun onError(
        currentFrame: Int,
        frameCount: Int,
        errorCode: TextureRenderErrCode,
        message: String?
    ) {
        // BITMAP_GET_ERROR goes to onBitmapGetError, RENDER_ERROR_OCCUR goes to onError, and all
        // other codes are dropped.
        when (errorCode) {
            TextureRenderErrCode.BITMAP_GET_ERROR -> {
                listener.onBitmapGetError(currentFrame, frameCount)
            }
            TextureRenderErrCode.RENDER_ERROR_OCCUR -> {
                listener.onError(currentFrame, frameCount, errorCode, message)
            }
            else -> {}
        }
    }

    override fun pause() {
        player.pause()
    }

    override fun resume() {
        player.resume()
    }

    /**
     * Does not stop the player; it only detaches callback.
     */
    override fun release() {
        player.removeCallback(callback)
    }

    override fun stop() {
        player.stop()
    }

    override fun onLifecycleChanged(state: FlutterAppLifecycleState) {
        when (state) {
            FlutterAppLifecycleState.PAUSED -> {
                // A player that is not running is skipped, so a pause made by the user is not
                // undone by the next RESUMED.
                if (player.state.isRunningState && paused.compareAndSet(false, true)) {
                    player.pause()
                }
            }
            FlutterAppLifecycleState.RESUMED -> {
                if (paused.compareAndSet(true, false)) {
                    player.resume()
                }
            }
            else -> {}
        }
    }

    /**
     * Runs after the property initializers above, so callback already exists when it is added.
     */
    init {
        // Play-once selects SINGLE mode, otherwise REPEAT. loopCount is taken directly from
        // controllerConfig.
        player.setConfig(
            DefaultPlayConfig(
                controllerConfig.getLoopCount(),
                if (controllerConfig.isPlayOnce()) PlayMode.SINGLE else PlayMode.REPEAT
            )
        )
        player.addCallback(callback)
    }
}
