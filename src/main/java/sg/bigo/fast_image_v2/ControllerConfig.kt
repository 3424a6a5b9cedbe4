package sg.bigo.fast_image_v2

/**
 * 用于控制贴图控制器行为的配置
 */
interface ControllerConfig {

    /** 是否自动播放 */
    fun isAutoStart(): Boolean

    /** 是否循环播放 */
    fun isLooping(): Boolean

    /** 最大循环次数 */
    fun getLoopCount(): Int

}
