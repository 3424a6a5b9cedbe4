package sg.bigo.fast_image_v2

import android.graphics.Bitmap

/**
 * Frame, size, timing and cache state of an image, with close and reset managing its lifecycle.
 */
interface AnimatedImage {
    fun close()
    val width: Int
    val frameDelay: Int
    val loopCount: Int
    val frameCount: Int
    val currentFrame: Int
    val bitmap: Bitmap?
    val isStatic: Boolean
    val isClosed: Boolean
    fun reset()
    val height: Int
    val duration: Long
    val isCached: Boolean
}
