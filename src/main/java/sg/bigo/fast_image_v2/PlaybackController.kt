/*
 * Commands a caller sends to a controller; BaseTextureController implements all of them except
 * start.
 */
package sg.bigo.fast_image_v2

interface PlaybackController {
    fun stop()
    fun start()
    fun pause()
    fun resume()
    fun release()
    fun onLifecycleChanged(state: FlutterAppLifecycleState)
}
