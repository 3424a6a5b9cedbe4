/*
 * Callbacks keyed by texture for a controller's start, play-to-end and finish.
 */
package sg.bigo.fast_image_v2

interface LifecycleListener {
    fun onControllerPlayToEnd(key: TextureKey)
    fun onControllerStart(key: TextureKey)
    fun onControllerFinish(key: TextureKey)
}
