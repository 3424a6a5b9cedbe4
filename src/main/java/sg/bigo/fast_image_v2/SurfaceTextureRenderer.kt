/*
 * Draws bitmaps onto a Flutter surface texture and later releases it. renderBitmap lazily wraps
 * the entry's SurfaceTexture in a Surface, clears it and draws the bitmap. The rendering flag
 * rejects overlapping draws. releaseEntry waits for that flag to drop and sets disposed, so later
 * draws fail with ALREADY_DISPOSE. It then posts the entry and surface release to the main thread.
 */
package sg.bigo.fast_image_v2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.SystemClock
import android.view.Surface
import app.log.Logger
import io.flutter.view.TextureRegistry
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 图片渲染类
 */
class SurfaceTextureRenderer(private val key:TextureKey, private val textureEntry: TextureRegistry.SurfaceTextureEntry) :
    TextureRenderer {

    private var surface: Surface? = null

    // 是否正在渲染
    private val rendering = AtomicBoolean(false)
    // 是否已经 dispose
    private val disposed = AtomicBoolean(false)

    /**
     * releaseEntry stops waiting for a draw in progress after this many milliseconds, which is
     * 60,000.
     */
    private val disposeTimeoutMs = 1000 * 60    // 60s超时
    private val rect = Rect()
    /**
     * 渲染
     * @see TextureRenderer.renderBitmap
     */
    // 如果处于终止状态(已经执行 releaseEntry 后)，则不应该再次执行 renderBitmap
    override fun renderBitmap(bitmap: Bitmap, onSuccess: (() -> Unit)?, onError: ((TextureRenderErrCode, String?) -> Unit)?) {
        // 是否正在渲染
        if (!rendering.getAndSet(true)) {
            if (!disposed.get()) {
                // 核心绘制代码
                val width = bitmap.width
                val height = bitmap.height
                rect.set(0,0,width, height)
                try {
                    if (surface == null) {
                        // Set only when the surface is first created, so the buffer size follows
                        // the first bitmap drawn.
                        textureEntry.surfaceTexture().also { it.setDefaultBufferSize(width, height) }
                        surface = Surface(textureEntry.surfaceTexture())
                    }
                    val canvas: Canvas = surface!!.lockCanvas(rect)
                    try {
                        // Clearing first keeps the transparent pixels of the new bitmap from
                        // showing the previous frame.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        canvas.drawBitmap(bitmap, 0f, 0f, null)
                    } finally {
                        // Posting in finally releases the canvas lock even if drawing throws.
                        surface!!.unlockCanvasAndPost(canvas)
                    }

                    // 回调成功
                    onSuccess?.invoke()
                } catch (e: Exception) {
                    // Failures fall through to clear the rendering flag, so the next draw can
                    // proceed.
                    onError?.invoke(TextureRenderErrCode.RENDER_ERROR_OCCUR, e.message)
                }
            } else {
                Logger.debug("flutter_ext_texture", "already dispose, url = ${key.url}")
                onError?.invoke(TextureRenderErrCode.ALREADY_DISPOSE, "already dispose, url = ${key.url}")
            }
        } else {
            onError?.invoke(TextureRenderErrCode.STILL_RENDERING, "still runnning url = ${key.url}")
            // This call never set the flag, so it returns without clearing the flag of the draw in
            // progress.
            return
        }

        // 解除渲染标记
        rendering.set(false)
    }

    /**
     * 停止在队列任务中的 renderBitmap ,彻底销毁
     * @see TextureRenderer.releaseEntry
     */
    override fun releaseEntry(onReleased: (() -> Unit)?, onError: ((TextureRenderErrCode, String?) -> Unit)?) {
        // 等待正在进行的渲染结束，超时则回调错误
        val begin = SystemClock.elapsedRealtime()
        // Busy-waits on the calling thread until the draw in progress clears the flag.
        while (rendering.get()) {
            if (SystemClock.elapsedRealtime() - begin < disposeTimeoutMs) {
                // 继续等待，已经处于释放逻辑了，终态了，不能被重复执行
            } else {
                onError?.invoke(TextureRenderErrCode.DISPOSE_ERROR, "dispose failed after try $disposeTimeoutMs ms")
                // On timeout, disposed stays false and nothing is released.
                return // 等待超时
            }
        }

        // 标记已经被释放
        disposed.set(true)

        // 释放贴图资源
        postRelease(onReleased)

        Logger.debug("flutter_ext_texture", "mRenderRunning releaseTextureEntry, url = ${key.url}.")
    }

    /**
     * 释放贴图资源
     */
    private fun postRelease(onReleased: (() -> Unit)?) {
        // Queued at the front so the release runs before other pending main-thread messages.
        ThreadUtils.mainHandler.postAtFrontOfQueue {
            Logger.debug("flutter_ext_texture", "release url = ${key.url}")
            textureEntry.release()

            // The surface is null when no bitmap was ever drawn.
            surface?.also {
                it.release()
            } ?: Logger.info("flutter_ext_texture", "surface is null, url = ${key.url}")
            onReleased?.invoke()
        }
    }
}
