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
     * Always true, so the base onCompleted reports playing as true.
     */
    override fun isReady(): Boolean {
        return true
    }

    /**
     * Progress and ready events are dropped here instead of reaching the listener.
     */
    override fun onProgress(progress: Int) {
    }

    override fun onReady() {
    }
}
