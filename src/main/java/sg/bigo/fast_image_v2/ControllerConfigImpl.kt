package sg.bigo.fast_image_v2

/**
 * [ControllerConfig]的实现
 */
class ControllerConfigImpl(
    private val autoStart: Boolean = false,
    private val looping: Boolean = true,
    private val loopCount: Int = 0,
    muted: Boolean = false
) : ControllerConfig {

    override fun isAutoStart() = autoStart
    override fun isLooping() = looping
    override fun getLoopCount() = loopCount

    /**
     * [ControllerConfigImpl]的构造器
     */
    class Builder {

        /**
         * Defaults match the constructor defaults: no auto start, looping on, loop count 0.
         */
        private var autoStart = false
        private var muted = false
        private var looping = true
        private var loopCount = 0

        /**
         * 设置 [autoStart]
         */
        fun withAutoStart(autoStart: Boolean): Builder {
            // Each with* setter returns this builder so calls can be chained.
            this.autoStart = autoStart
            return this
        }

        /**
         * 设置 [muted]
         */
        fun withMuted(muted: Boolean): Builder {
            this.muted = muted
            return this
        }

        /**
         * 设置 [looping]
         */
        fun withLooping(looping: Boolean): Builder {
            this.looping = looping
            return this
        }

        /**
         * 设置 [loopCount]
         */
        fun withLoopCount(loopCount: Int): Builder {
            this.loopCount = loopCount
            return this
        }

        /**
         * muted is passed on as the fourth constructor argument.
         */
        fun build() = ControllerConfigImpl(autoStart, looping, loopCount, muted)

    }

}
