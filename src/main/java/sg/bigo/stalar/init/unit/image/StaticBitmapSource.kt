/*
 * Presents a single decoded bitmap through the same animated image interface. It reports one
 * static frame with no duration, delay or loops, hands out the underlying bitmap until closed, and
 * releases the reference on close.
 */
package sg.bigo.stalar.init.unit.image

import android.graphics.Bitmap
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.image.CloseableStaticBitmap
import sg.bigo.fast_image_v2.AnimatedImage

class StaticBitmapSource(
    url: String,
    staticBitmap: CloseableReference<CloseableStaticBitmap>,
    private val cached: Boolean
) : AnimatedImage {
    private val bitmapRef = staticBitmap
    /**
     * Read once at construction and kept, so the sizes and bitmap always come from this one image.
     */
    private val bitmapImage: CloseableStaticBitmap? = staticBitmap.get()
    private var closed = false

    override val isCached: Boolean
        get() = cached

    override val isStatic: Boolean
        get() = true

    override val frameCount: Int
        get() = 1

    override val currentFrame: Int
        get() = 0

    /**
     * Both sizes fall back to 0 when the reference held no image.
     */
    override val width: Int
        get() = bitmapImage?.width ?: 0

    override val height: Int
        get() = bitmapImage?.height ?: 0

    override val duration: Long
        get() = 0L

    override val frameDelay: Int
        get() = 0

    override val loopCount: Int
        get() = 0

    /**
     * With a single frame, there is nothing to rewind.
     */
    override fun reset() {
    }

    override val bitmap: Bitmap?
        get() = if (closed) null else bitmapImage?.underlyingBitmap

    override val isClosed: Boolean
        get() = closed

    override fun close() {
        closed = true
        CloseableReference.closeSafely(bitmapRef)
    }
}
