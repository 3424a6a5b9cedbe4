package sg.bigo.fast_image_v2

class SimpleTextureController(
    player: TexturePlayer,
    listener: TextureListener,
    controllerConfig: ControllerConfig
) : BaseTextureController(player, listener, controllerConfig) {

    override fun stop() {
    }

    override fun start() {
        player.play()
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun release() {}

    /**
     * Always true, so when a play finishes the node closes the bitmap instead of reporting
     * controller_finish.
     */
    override fun closesBitmapOnFinish(): Boolean {
        return true
    }

    /**
     * Progress and start events are dropped here instead of reaching the listener.
     */
    override fun onProgress(progress: Int) {
    }

    override fun onStarted() {
    }
}
