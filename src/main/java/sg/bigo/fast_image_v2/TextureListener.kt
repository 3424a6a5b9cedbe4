package sg.bigo.fast_image_v2

import androidx.annotation.UiThread

/**
 * All callbacks are annotated for the UI thread. onBitmapSize also carries BITMAP_GET_ERROR
 * reports.
 */
interface TextureListener {
    @UiThread
    fun onReady()

    @UiThread
    fun onProgress(progress: Int)

    @UiThread
    fun onBitmapSize(width: Int, height: Int)

    @UiThread
    fun onError(width: Int, height: Int, errorCode: TextureRenderErrCode, message: String?)

    @UiThread
    fun onPlayStateChanged(isPlaying: Boolean)

    @UiThread
    fun onFrameInfo(
        keyFrame: Boolean,
        width: Int,
        height: Int,
        frameIndex: Int,
        timestamp: Long
    )
}
