/*
 * Plays an animated image frame by frame. renderTask runs on ThreadUtils.executor, takes
 * pipe.bitmap and hands it to the renderer. The success callback advances the counters, decides
 * whether to continue, pause or end, and schedules the next task after pipe.frameDelay. play,
 * stop, pause and resume only change state under lock and submit a task if none is scheduled.
 * renderTask calls the renderer while holding lock, and listener notifications are posted to the
 * main handler.
 */
package sg.bigo.fast_image_v2

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import sg.bigo.fast_image_v2.ThreadUtils.executor
import sg.bigo.fast_image_v2.ThreadUtils.mainHandler

/**
 * [TexturePlayer] 的实现
 *
 * @property pipe 依赖的数据源 [AnimatedImage]
 * @param render 依赖的渲染器 [TextureRenderer]
 */
class TexturePlayerImpl(
        key: TextureKey,
        private val pipe: AnimatedImage,
        render: TextureRenderer,
) : TexturePlayer {

    /**
     * Guards state, the counters and scheduled between the public controls and renderTask.
     */
    private val lock = Any()
    private var maxLoops = 0
    /**
     * Frames drawn since the last play or stop reset; both the loop-limit and single-mode checks
     * read it.
     */
    private var frameIndex = 0
    private var loopIndex = 0
    /**
     * True from scheduleRender until renderTask starts, so the controls never queue a second task.
     */
    private var scheduled = false
    private var flipped = false

    private var playMode = PlayMode.REPEAT
    override var state: TexturePlayerState = TexturePlayerState.INIT
        private set

    /**
     * Weak, so the player does not keep its listener alive; a collected listener simply gets no
     * notifications.
     */
    private var listenerRef = WeakReference<RenderListener>(null)

    private var firstFrame = true

    override fun setConfig(playConfig: PlayConfig) {
        maxLoops = playConfig.loopCount
        playMode = playConfig.playMode
    }

    /**
     * 渲染完成后的回调方法
     */
    private val onRenderSuccess: () -> Unit = {

        val wasFirstFrame = firstFrame

        var flipChange = false
        var loop = false
        var ended = false
        var paused = false

        firstFrame = false

        // 仅在首次渲染时标记翻转
        if (!flipped) {
            // flipped is never reset, so flipChange is true only on the first successful draw of
            // this player.
            flipped = !flipped
            flipChange = true
        }
        val currentFrame = pipe.currentFrame

        // 记录当前循环进度
        if (currentFrame == pipe.frameCount - 1) {
            // loopIndex grows when the drawn frame, pipe.currentFrame, equals pipe.frameCount - 1;
            // with pipe.frameCount 4 that is frame 3.
            loopIndex += 1
            loop = true
        }

        // 帧数自增
        frameIndex += 1

        if (state == TexturePlayerState.STOPPING){
            // A stop draws one frame, the rewound first frame, then settles in STOPPED.
            state = TexturePlayerState.STOPPED
        }
        if (state.isRunningState) {

            // Otherwise the next frame is scheduled after pipe.frameDelay, which keeps the chain
            // of tasks going.
            if (isLoopLimitReached() || isSingleFrameEnd()){
                ended = true
                state = TexturePlayerState.STOPPED
            } else scheduleRender(false)
        } else {
            // Outside a running state, the draw is reported as a pause unless an end condition
            // also holds.
            if (isLoopLimitReached() || isSingleFrameEnd()){
                ended = true
            } else paused = true
        }

        val listener = listenerRef.get()

        // 广播进度
        if (listener != null) {
            // The pipe values are read when this block runs on the main thread;
            // currentFrame, the loop count and the flags are fixed now.
            val currentLoop = loopIndex
            mainHandler.post {
                if (wasFirstFrame) listener.onStart()
                listener.onFrame(flipChange, currentFrame, pipe.frameCount, currentLoop, pipe.duration)
                if (loop) listener.onLoop(currentLoop)

                if (ended) listener.onFinish()

                if (paused) listener.onPause()
            }
        }
    }

    /**
     * 出错后的回调方法
     */
    private val onRenderError: (TextureRenderErrCode, String?) -> Unit = {  errCode: TextureRenderErrCode, cause: String? ->

        val listener = listenerRef.get()
        if (listener != null) {
            mainHandler.post {
                listener.onError(pipe.currentFrame,pipe.frameCount, errCode, cause)
            }
        }
    }

    /**
     * 渲染任务
     */
    private val renderTask = Runnable {
        synchronized(lock) {
            scheduled = false
            when(state){
                // 跳过绘制直接返回,提前释放锁
                TexturePlayerState.PAUSED, TexturePlayerState.STOPPED -> return@Runnable
                // Stopping rewinds the pipe and the counters, so the frame drawn next is the
                // first.
                TexturePlayerState.STOPPING -> {
                    loopIndex = 0
                    frameIndex = 0
                    pipe.reset()
                }
                else -> {}
            }
            // 从管道中获取数据并且渲染
            val bitmap = pipe.bitmap
            // With no draw there is no success callback, so no next task is scheduled and playback
            // halts here.
            if (bitmap == null || bitmap.height == 0 || bitmap.width == 0) {
                val listener = listenerRef.get()
                if (listener != null) {
                    mainHandler.post {
                        listener.onError(pipe.currentFrame,pipe.frameCount, TextureRenderErrCode.BITMAP_GET_ERROR, if (pipe.isClosed) "pipe is closed" else "pipe get frame error")
                    }
                }

            } else {
                render.renderBitmap(bitmap, onRenderSuccess, onRenderError)
            }
        }
    }

    /**
     * 暂停
     */
    override fun pause() {
        synchronized(lock) {
            if (state == TexturePlayerState.PLAYING) {
                // Only changes state; a queued task then sees PAUSED and returns without drawing.
                state = TexturePlayerState.PAUSED
            }
        }
    }

    /**
     * 开始播放,从头开始
     */
    override fun play() {
        synchronized(lock) {
            // Always restarts from the first frame and sets firstFrame, so onStart fires again.
            state = TexturePlayerState.PLAYING
            // 重置管道数据
            frameIndex = 0
            loopIndex = 0
            pipe.reset()
            firstFrame = true
            // 开始播放渲染任务
            if (!scheduled) scheduleRender(true)
        }
    }

    /**
     * 停止播放
     */
    override fun stop() {
        synchronized(lock) {
            // Applies from any other state, or from STOPPED when pipe.currentFrame is above 0, so the
            // first frame is drawn again.
            if ((state != TexturePlayerState.STOPPING && state != TexturePlayerState.STOPPED)
                    || (state == TexturePlayerState.STOPPED && pipe.currentFrame > 0)){
                state = TexturePlayerState.STOPPING
                // 如果没有在渲染任务中，重新提交渲染任务
                if (!scheduled) scheduleRender(true)
            }
        }
    }

    /**
     * 当前帧是否为单次播放模式最后一帧
     */
    private fun isSingleFrameEnd(): Boolean {
        // With pipe.frameCount 5 this is true at frameIndex 5, 10, 15.
        return (playMode == PlayMode.SINGLE) && frameIndex % pipe.frameCount == 0
    }

    /**
     * maxLoops 0 means no limit. With maxLoops 10, playback ends after the tenth frame drawn,
     * since frameIndex counts frames.
     */
    private fun isLoopLimitReached() = maxLoops != 0 && frameIndex >= maxLoops


    override fun addCallback(listener: RenderListener) {
        // Only one listener is held; adding one replaces the previous one.
        listenerRef = WeakReference(listener)
    }

    override fun removeCallback(listener: RenderListener) {
        // Clears the held listener whatever argument is passed.
        listenerRef = WeakReference(null)
    }


    private fun scheduleRender(immediate: Boolean) {
        scheduled = true
        if (immediate)
            // When immediate, the task runs now on the executor; otherwise it waits
            // pipe.frameDelay milliseconds.
            executor.execute(renderTask)
        else executor.schedule(renderTask, pipe.frameDelay.toLong(), TimeUnit.MILLISECONDS)
    }

    /**
     * 重新开始播放,不重置管道数据
     */
    override fun resume() {
        synchronized(lock) {
            // Keeps the pipe position; refused once the loop limit is reached. A pending task
            // is reused instead of queuing another.
            if ((state == TexturePlayerState.PAUSED || state == TexturePlayerState.STOPPED || state == TexturePlayerState.INIT) && !isLoopLimitReached()) {
                state = TexturePlayerState.PLAYING

                if (!scheduled) scheduleRender(true)
            }
        }

    }
}
