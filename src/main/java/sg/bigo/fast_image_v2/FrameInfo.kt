package sg.bigo.fast_image_v2

class FrameInfo(
    val width: Int,
    val height: Int,
    private val keyFrame: Boolean,
    val timestamp: Long
) {
    /**
     * Read-only view of the private keyFrame flag.
     */
    val isKeyFrame: Boolean
        get() = keyFrame
}
