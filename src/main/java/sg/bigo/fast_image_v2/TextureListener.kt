/*
 * Receives the events that BaseTextureController forwards from its player. onFinish carries the
 * result of closesBitmapOnFinish, and render errors go to onBitmapGetError or onError according to
 * their code.
 */
package sg.bigo.fast_image_v2

import androidx.annotation.UiThread

/**
 * All callbacks are annotated for the UI thread.
 */
interface TextureListener {
    @UiThread
    fun onStart()

    @UiThread
    fun onProgress(progress: Int)

    @UiThread
    fun onBitmapGetError(currentFrame: Int, frameCount: Int)

    @UiThread
    fun onError(currentFrame: Int, frameCount: Int, errorCode: TextureRenderErrCode, message: String?)

    @UiThread
    fun onFinish(closeBitmap: Boolean)

    @UiThread
    fun onFrameInfo(
        flipped: Boolean,
        currentFrame: Int,
        frameCount: Int,
        loops: Int,
        duration: Long
    )
}
