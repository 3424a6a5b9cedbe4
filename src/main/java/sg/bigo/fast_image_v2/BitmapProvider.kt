/*
 * Loads an image by URL asynchronously, with success and failure callbacks annotated for the UI
 * thread.
 */
package sg.bigo.fast_image_v2

import androidx.annotation.UiThread

interface BitmapProvider {
    fun loadImage(
        url: String,
        @UiThread onSuccess: (AnimatedImage) -> Unit,
        @UiThread onFailure: (String?, Throwable?) -> Unit
    )

    fun cancelLoad(url: String)
}
