package sg.bigo.fast_image_v2

import androidx.annotation.UiThread

/**
 * Per-key playback events, all annotated for the UI thread.
 */
interface TextureEventListener {
    @UiThread
    fun onPrepared(key: TextureKey)

    @UiThread
    fun onPlaying(key: TextureKey)

    @UiThread
    fun onPaused(key: TextureKey)

    @UiThread
    fun onStopped(key: TextureKey)

    @UiThread
    fun onPositionChanged(key: TextureKey, position: Long)

    @UiThread
    fun onReleased(key: TextureKey)

    @UiThread
    fun onFailed(key: TextureKey, message: String?, cause: Throwable?)

    @UiThread
    fun onDimensionsChanged(key: TextureKey, width: Int, height: Int, degrees: Boolean, swapped: Boolean)

    @UiThread
    fun onFirstFrameTime(key: TextureKey, time: Long)
}
