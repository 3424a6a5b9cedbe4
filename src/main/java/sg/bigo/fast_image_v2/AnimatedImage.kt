package sg.bigo.fast_image_v2

import android.graphics.Bitmap

/**
 * Frame, timing and playback state of an image, with close and reset managing its lifecycle.
 */
interface AnimatedImage {
    fun close()
    val frameCount: Int
    val frameDelay: Int
    val loopCount: Int
    val width: Int
    val height: Int
    val bitmap: Bitmap?
    val isAnimated: Boolean
    val isClosed: Boolean
    fun reset()
    val currentFrame: Int
    val duration: Long
    val isPlaying: Boolean
}
