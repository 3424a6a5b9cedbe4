package sg.bigo.fast_image_v2

import java.util.concurrent.atomic.AtomicBoolean

/**
 * [TextureController] 的默认实现
 *
 * 该类为Flutter侧使用,保证UI线程单线程调用
 *
 * @see TextureController 查看控制器介绍
 */
class PlayerController(
    player: TexturePlayer,
    listener: TextureListener,
    controllerConfig: ControllerConfig
) : BaseTextureController(player, listener, controllerConfig) {

    private val firstStart = AtomicBoolean(true)

    override fun start() {
        // With auto play off, the first start calls stop, which draws the first frame once and
        // halts; later starts play.
        if (firstStart.getAndSet(false) && !controllerConfig.isAutoPlay())
            player.stop()
        else player.play()
    }

    override fun closesBitmapOnFinish() = false

}
