package sg.bigo.fast_image_v2

/**
 * 用于控制贴图控制器行为的配置
 */
interface ControllerConfig {

    /** 是否只播放一次 */
    fun isPlayOnce(): Boolean

    /** 是否自动播放 */
    fun isAutoPlay(): Boolean

    /** 最大循环次数 */
    fun getLoopCount(): Int

}
