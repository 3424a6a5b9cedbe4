/*
 * Loop count and play mode that BaseTextureController passes to TexturePlayer.setConfig.
 */
package sg.bigo.fast_image_v2

interface PlayConfig {
    val loopCount: Int
    val playMode: PlayMode
}
