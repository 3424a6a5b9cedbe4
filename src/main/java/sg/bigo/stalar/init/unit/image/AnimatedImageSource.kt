/*
 * Lets a frame-based consumer pull frames from a decoded animated image one at a time. Each bitmap
 * read advances an index and renders that frame into one reused bitmap. The renderer draws from
 * the decoded backend and from a frame cache keyed by the URL. reset rewinds so the next read
 * gives frame 0. close releases the image reference and clears the cache, after which bitmap
 * returns null.
 */
package sg.bigo.stalar.init.unit.image

import android.graphics.Bitmap
import android.graphics.Rect
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.image.CloseableAnimatedImage
import sg.bigo.fast_image_v2.AnimatedImage

class AnimatedImageSource(
    private val url: String,
    private val animatedImageRef: CloseableReference<CloseableAnimatedImage>,
    private val cached: Boolean
) : AnimatedImage {

    private val animatedImage: CloseableAnimatedImage = animatedImageRef.get()

    /**
     * The !! throws during construction if the animated image carries no result.
     */
    private val imageResult: com.facebook.imagepipeline.animated.base.AnimatedImageResult = animatedImage.imageResult!!

    /**
     * A value of -1 means no frame has been rendered yet; the first bitmap read moves it to 0.
     */
    private var frameIndex = -1

    private var closed = false

    private val frameCache = com.facebook.fresco.animation.bitmap.cache.FrescoFrameCache(createFrameCache(), true)

    private val backend = com.facebook.imagepipeline.animated.impl.AnimatedDrawableBackendImpl(
        com.facebook.imagepipeline.animated.util.AnimatedDrawableUtil(),
        imageResult,
        Rect(0, 0, animatedImage.width, animatedImage.height),
        false
    )

    private val renderer = com.facebook.fresco.animation.bitmap.wrapper.AnimatedDrawableBackendFrameRenderer(frameCache, backend, false)

    private val frameTotal = animatedImage.image?.frameCount ?: 0

    /**
     * One bitmap sized to the image is reused for every frame, so each read overwrites the pixels
     * returned by the previous read.
     */
    private val frameBitmap =
        Bitmap.createBitmap(animatedImage.width, animatedImage.height, Bitmap.Config.ARGB_8888)

    override val isCached: Boolean
        get() = cached

    override val isStatic: Boolean
        get() = frameTotal <= 1

    override val frameCount: Int
        get() = frameTotal

    override val currentFrame: Int
        get() = frameIndex

    override val width: Int
        get() = animatedImage.width

    override val height: Int
        get() = animatedImage.height

    override val duration: Long
        get() = animatedImage.image?.duration?.toLong() ?: 0L

    override val frameDelay: Int
        get() = if (frameIndex < 0 || frameIndex >= frameTotal) {
            // Falls back to 16 ms when no frame is current or the frame durations are unavailable.
            16
        } else {
            animatedImage.image?.frameDurations?.get(frameIndex) ?: 16
        }

    override val loopCount: Int = animatedImage.image?.loopCount ?: 0

    // Each read advances to the next frame, wrapping around after the last one.
    override val bitmap: Bitmap?
        get() {
            return if (closed) {
                null
            } else {
                frameIndex++
                if (frameIndex == frameTotal) {
                    frameIndex = 0
                }
                renderer.renderFrame(frameIndex, frameBitmap)
                frameBitmap
            }
        }

    override fun reset() {
        frameIndex = -1
    }

    override val isClosed: Boolean
        get() = closed

    override fun close() {
        closed = true
        CloseableReference.closeSafely(animatedImageRef)
        frameCache.clear()
    }

    private fun createFrameCache(): com.facebook.imagepipeline.animated.impl.AnimatedFrameCache {
        // Keys by url.hashCode(), so sources created for the same URL store their frames under
        // equal cache keys.
        val frameCacheKey = AnimatedFrameCacheKey(url.hashCode())
        return com.facebook.imagepipeline.animated.impl.AnimatedFrameCache(
            frameCacheKey,
            ImagePipelineFactory.getInstance().bitmapCountingMemoryCache
        )
    }
}
