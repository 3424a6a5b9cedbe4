package sg.bigo.fast_image_v2

class FrameInfo(
    val height: Int,
    val width: Int,
    private val staticImage: Boolean,
    val duration: Long
) {
    /**
     * Read-only view of the private staticImage flag.
     */
    val isStatic: Boolean
        get() = staticImage
}
