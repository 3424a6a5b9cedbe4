/*
 * Per-texture events keyed by TextureKey, covering texture id acquisition, bitmap loading and
 * drawing, and controller start, finish and play-to-end. Every method is annotated for the UI
 * thread.
 */
package sg.bigo.fast_image_v2

import androidx.annotation.UiThread

interface TextureEventListener {
    @UiThread
    fun onTextureIdAcquiredError(key: TextureKey)

    @UiThread
    fun onControllerFinish(key: TextureKey)

    @UiThread
    fun onControllerStart(key: TextureKey)

    @UiThread
    fun onControllerPlayToEnd(key: TextureKey)

    @UiThread
    fun onTextureIdAcquired(key: TextureKey, textureId: Long)

    @UiThread
    fun onBitmapDrawError(key: TextureKey)

    @UiThread
    fun onBitmapGetError(key: TextureKey, message: String?, cause: Throwable?)

    @UiThread
    fun onTextureBitmapGet(key: TextureKey, width: Int, height: Int, isStaticBitmap: Boolean, isCache: Boolean)

    @UiThread
    fun onTextureDraw(key: TextureKey, duration: Long)
}
