/*
 * Player that BaseTextureController configures with setConfig and one RenderListener when it is
 * constructed.
 */
package sg.bigo.fast_image_v2

interface TexturePlayer {
    fun play()
    fun pause()
    fun stop()
    fun resume()
    val state: TexturePlayerState
    fun removeCallback(callback: RenderListener)
    fun addCallback(callback: RenderListener)
    fun setConfig(config: PlayConfig)
}
