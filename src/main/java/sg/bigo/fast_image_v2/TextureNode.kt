/*
 * Drives one image texture from fetch to display. startFetchAndRender queues a fetch on a shared
 * background thread. The loaded AnimatedImage is reported to the node listener, and then a
 * renderer over the Flutter surface entry and a playback controller are built and started. The
 * controller reports back through the TextureListener object, whose events move currentState to
 * DRAW or DRAW_ERROR and forward start, finish and play-to-end events to the lifecycle listener.
 * dispose sets DISPOSED before releasing anything, so the guarded methods and callbacks only log
 * and return from then on.
 */
package sg.bigo.fast_image_v2

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import io.flutter.view.TextureRegistry

class TextureNode(
        val key: TextureKey,
        val textureId: Long,
        val surfaceEntry: TextureRegistry.SurfaceTextureEntry?,
        private var fetcher: BitmapProvider?,
        private val nodeListener: PlayerCallback?,
        private val statusListener: LifecycleListener?,
        private val urlConverter: UrlResolver?
) {
    /**
     * Receives playback events from the controller built in initRenderAndController. Every handler
     * except onBitmapGetError drops the event once the node is disposed.
     */
    private val callback = object : TextureListener {
        override fun onFrameInfo(
                first: Boolean,
                currentFrame: Int,
                frameCount: Int,
                loops: Int,
                duration: Long
        ) {
            if (currentState == TextureState.DISPOSED) {
                Log.e(TAG, "node already disposed, key = $key")
                return
            }
            // Only the first frame marks the node as drawn, passing on the duration.
            if (first) {
                onTextureDraw(key, duration)
            }
        }

        // Closes the bitmap without a state check or a listener call. After dispose bitmapPipe is
        // null, so this then does nothing.
        override fun onBitmapGetError(currentFrame: Int, frameCount: Int) {
            bitmapPipe?.close()
        }

        override fun onError(currentFrame: Int, frameCount: Int, errorCode: TextureRenderErrCode, msg: String?) {
            if (currentState == TextureState.DISPOSED) {
                Log.e(TAG, "node already disposed, key = $key")
                return
            }
            onTextureDrawError(key)
            bitmapPipe?.close()
        }

        override fun onFinish(closeBitmap: Boolean) {
            if (currentState == TextureState.DISPOSED) {
                Log.e(TAG, "node already disposed, key = $key")
                return
            }
            // When the controller asks for the bitmap to be closed, the lifecycle listener is not
            // told of the finish. Only a finish that keeps the bitmap reaches onControllerFinish.
            if (closeBitmap) {
                bitmapPipe?.close()
            } else {
                statusListener?.onControllerFinish(key)
            }
        }

        override fun onProgress(progress: Int) {
            if (currentState == TextureState.DISPOSED) {
                Log.e(TAG, "node already disposed, key = $key")
                return
            }
            // The progress value is never examined, so any progress event is reported as
            // play-to-end.
            statusListener?.onControllerPlayToEnd(key)
        }

        override fun onStart() {
            if (currentState == TextureState.DISPOSED) {
                Log.e(TAG, "node already disposed, key = $key")
                return
            }
            statusListener?.onControllerStart(key)
        }
    }

    /**
     * -1 is the id that create() gives, marking a placeholder node with no surface, fetcher or
     * listeners that returns early from fetching and rendering.
     */
    val isDefaultNode: Boolean
        get() = textureId == -1L

    /**
     * Written by the fetch callback, the main-thread posts and dispose. Each writer other than
     * dispose checks for DISPOSED first, so once disposed the state never changes again.
     */
    var currentState: TextureState = TextureState.INIT
        private set

    /**
     * Set only by the fetch callback and cleared by dispose. It is closed on render errors, on
     * finish requests that ask for it, and on dispose.
     */
    private var bitmapPipe: AnimatedImage? = null
    /**
     * Whether this exists decides how dispose releases the surface entry.
     */
    private var textureSink: TextureRenderer? = null

    /**
     * Stays null until a bitmap has arrived, so control and lifecycle calls made before then do
     * nothing.
     */
    private var player: PlaybackController? = null

    private fun initRenderAndController() {
        if (currentState == TextureState.DISPOSED) {
            Log.e(TAG, "node already disposed, key = $key")
            return
        }
        if (isDefaultNode || surfaceEntry == null) {
            Log.d(TAG, "default node, key = $key, can't initRenderAndController")
            return
        }
        val currentBitmap = bitmapPipe
        // A fetch that delivered a null image ends here: the error "bitmapPipe null" is posted, so
        // the node moves from BITMAP_GET to BITMAP_GET_ERROR.
        if (currentBitmap == null) {
            onBitmapGetError(key, "bitmapPipe null", null)
            return
        }
        // The renderer and controller are each created only when absent, so a repeated call keeps
        // the existing ones.
        if (textureSink == null) {
            textureSink = SurfaceTextureRenderer(
                    key,
                    surfaceEntry)
        }
        if (player == null) {
            val presentation = textureSink!!
            val facade = TexturePlayerImpl(key, currentBitmap, presentation)
            // Example: a static image, or a GIF with isOnlyGifFirstFrame set, gets
            // SimpleTextureController with loop count 1. An animated image with that flag off gets
            // PlayerController.
            if (needsPreview()) {
                player = SimpleTextureController(
                        facade,
                        callback,
                        ControllerConfigImpl.Builder()
                                .withOnlyGifFirstFrame(key.isOnlyGifFirstFrame)
                                .withAutoPlay(key.isAutoPlay)
                                .withPlayOnce(key.isPlayOnce)
                                .withLoopCount(1)
                                .build()
                )
            } else {
                // This controller also plays once when the bitmap's own loop count is exactly 1.
                player = PlayerController(
                        facade,
                        callback,
                        ControllerConfigImpl.Builder()
                                .withOnlyGifFirstFrame(key.isOnlyGifFirstFrame)
                                .withAutoPlay(key.isAutoPlay)
                                .withPlayOnce(key.isPlayOnce
                                        || bitmapPipe?.loopCount == 1)
                                .build()
                )
            }
        }
    }


    /**
     * A missing bitmap counts as static, the same default toInfo reports.
     */
    private fun needsPreview(): Boolean {
        val currentBitmap = bitmapPipe
        return (currentBitmap?.isStatic ?: true)
                || key.isOnlyGifFirstFrame
    }

    private fun pausePlayer() {
        if (currentState == TextureState.DISPOSED) {
            Log.e(TAG, "node already disposed, key = $key")
            return
        }
        player?.pause()
    }

    private fun resumePlayer() {
        if (currentState == TextureState.DISPOSED) {
            Log.e(TAG, "node already disposed, key = $key")
            return
        }
        player?.resume()
    }

    private fun startPlayer() {
        if (currentState == TextureState.DISPOSED) {
            Log.e(TAG, "node already disposed, key = $key")
            return
        }
        player?.start()
    }

    private fun stopPlayer() {
        if (currentState == TextureState.DISPOSED) {
            Log.e(TAG, "node already disposed, key = $key")
            return
        }
        player?.stop()
    }

    private fun fetchBitmap() {
        if (currentState == TextureState.DISPOSED) {
            Log.e(TAG, "node already disposed, key = $key")
            return
        }
        // dispose repeats this same resolution so that cancelLoad receives the URL that was
        // actually requested.
        val actualUrl = urlConverter?.resolve(key.url) ?: key.url
        Log.d(TAG, "start fetch url = ${key.url}, after converted = $actualUrl")
        fetcher?.loadImage(actualUrl, { bitmapPipeResult: AnimatedImage? ->
            if (currentState == TextureState.DISPOSED) {
                Log.e(TAG, "node already disposed, key = $key")
                return@loadImage
            }
            bitmapPipe = bitmapPipeResult
            // Times only the onBitmapGet listener call, for the debug log below.
            val start = SystemClock.elapsedRealtime()
            currentState = TextureState.BITMAP_GET
            val staticBitmap = needsPreview()
            // A null result is still reported as a success, with size 0 x 0, static, and not
            // cached.
            nodeListener?.onBitmapGet(key,
                    bitmapPipeResult?.width ?: 0,
                    bitmapPipeResult?.height ?: 0,
                    staticBitmap,
                    bitmapPipeResult?.isCached ?: false
            )
            val notifyTime = SystemClock.elapsedRealtime() - start
            Log.d(TAG, "notify cost = $notifyTime")
            // Must follow storing bitmapPipe, since the renderer and controller are built from it.
            initRenderAndController()
            // If initRenderAndController returned early, player is still null and this start does
            // nothing.
            startPlayer()
        }) { msg: String?, e: Throwable? ->
            Log.e(TAG, "url = ${key.url}, msg = $msg ${e?.message}", e)
            // A null message is passed on as an empty string. The state becomes BITMAP_GET_ERROR
            // unless the node was disposed first.
            onBitmapGetError(key, msg ?: "", e)
        }
    }

    fun startFetchAndRender() {
        if (currentState == TextureState.DISPOSED) {
            Log.e(TAG, "node already disposed, key = $key")
            return
        }
        // Default nodes and nodes without a surface never enqueue a fetch, so their state stays
        // INIT.
        if (isDefaultNode || surfaceEntry == null) {
            Log.d(TAG, "default node, key = $key, can't startFetchAndRender")
            return
        }
        fetchQueue.enqueue(key, Runnable { fetchBitmap() })
    }

    /**
     * With no bitmap, this reports a 0 x 0 size, static, and duration 0.
     */
    fun toInfo(): FrameInfo {
        return FrameInfo(
                bitmapPipe?.height ?: 0,
                bitmapPipe?.width ?: 0,
                bitmapPipe?.isStatic ?: true,
                bitmapPipe?.duration ?: 0L,
        )
    }

    companion object Factory {
        private const val TAG = "flutter_ext_texture"

        // Bitmap fetches run on a dedicated background thread, keyed so they can be cancelled on dispose.
        private val fetchQueue = TaskQueue<TextureKey, Runnable>(
                Handler(HandlerThread("bitmap-fetch-thread").run { start(); looper }))

        /**
         * Builds a placeholder node with texture id -1 and no surface, fetcher, listeners or URL
         * resolver.
         */
        fun create(key: TextureKey): TextureNode {
            return TextureNode(
                    key,
                    -1L,
                    null,
                    null,
                    null,
                    null,
                    null
            )
        }
    }

    fun dispose(
            finish: (() -> Unit)?,
            error: ((code: TextureRenderErrCode, msg: String?) -> Unit)?
    ) {
        // Set first so that callbacks already running on other threads see DISPOSED and stop
        // before touching the resources released below.
        currentState = TextureState.DISPOSED
        fetchQueue.cancel(key)
        fetcher?.cancelLoad(
                urlConverter?.resolve(key.url) ?: key.url
        )
        player?.release()
        bitmapPipe?.close()
        // With no renderer, nothing else holds the surface entry. It is released in a main-handler
        // post, followed by finish; error is never called on this path.
        if (textureSink == null) {
            ThreadUtils.mainHandler.post {
                surfaceEntry?.release()
                finish?.invoke()
            }
        }
        // When a renderer exists, it releases the entry on the executor and reports the outcome
        // through finish or error.
        textureSink?.run {
            ThreadUtils.executor.execute(DisposeRunnable(this, finish, error))
        }
        // Clearing the fields means the bitmap, controller and renderer cannot be reached from
        // this node after dispose.
        player = null
        bitmapPipe = null
        textureSink = null
        Log.d(TAG, "$key dispose")
    }

    fun onAppLifecycleChanged(state: FlutterAppLifecycleState) {
        if (currentState == TextureState.DISPOSED) {
            Log.e(TAG, "node already disposed, key = $key")
            return
        }
        // Forwarded to the controller only. Before a bitmap has arrived there is no controller,
        // and the change is ignored.
        player?.onLifecycleChanged(state)
    }

    fun onControlAction(action: Int) {
        if (currentState == TextureState.DISPOSED) {
            Log.e(TAG, "node already disposed, key = $key")
            return
        }
        // The action is matched against ControlAction ordinals. An int that matches none of the
        // four does nothing.
        if (action == ControlAction.START.ordinal) {
            startPlayer()
        } else if (action == ControlAction.STOP.ordinal) {
            stopPlayer()
        } else if (action == ControlAction.PAUSE.ordinal) {
            pausePlayer()
        } else if (action == ControlAction.RESUME.ordinal) {
            resumePlayer()
        }
    }

    private fun onTextureDraw(key: TextureKey, duration: Long) {
        // The DISPOSED check is repeated inside the block because dispose may run between posting
        // and execution.
        ThreadUtils.runOnMain {
            if (currentState == TextureState.DISPOSED) {
                Log.e(TAG, "node already disposed, key = $key")
                return@runOnMain
            }
            currentState = TextureState.DRAW
            nodeListener?.onTextureDraw(key, duration)
        }
    }

    private fun onTextureDrawError(key: TextureKey) {
        // As in onTextureDraw, the check inside the block covers a dispose that happens after
        // posting.
        ThreadUtils.runOnMain {
            if (currentState == TextureState.DISPOSED) {
                Log.e(TAG, "node already disposed, key = $key")
                return@runOnMain
            }
            currentState = TextureState.DRAW_ERROR
            nodeListener?.onTextureDrawError(key)
        }
    }

    private fun onBitmapGetError(
            key: TextureKey,
            msg: String,
            throwable: Throwable?
    ) {
        // Used both for fetch failures and for a missing bitmap in initRenderAndController. The
        // listener receives the message and the throwable unchanged.
        ThreadUtils.runOnMain {
            if (currentState == TextureState.DISPOSED) {
                Log.e(TAG, "node already disposed, key = $key, msg = $msg")
                return@runOnMain
            }
            currentState = TextureState.BITMAP_GET_ERROR
            nodeListener?.onFailure(key, msg, throwable)
        }
    }

    /**
     * Carries the renderer and both dispose callbacks onto the executor thread, where releaseEntry
     * is invoked with them.
     */
    private class DisposeRunnable(
            private val renderer: TextureRenderer,
            private val onDisposed: (() -> Unit)?,
            private val onError: ((TextureRenderErrCode, String?) -> Unit)?
    ) : Runnable {
        override fun run() {
            renderer.releaseEntry(onDisposed, onError)
        }
    }
}
