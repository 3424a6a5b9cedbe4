package sg.bigo.fast_image_v2

/**
 * [ControllerConfig]的实现
 */
class ControllerConfigImpl(
    private val playOnce: Boolean = false,
    private val autoPlay: Boolean = true,
    private val loopCount: Int = 0,
    onlyGifFirstFrame: Boolean = false
) : ControllerConfig {

    override fun isPlayOnce() = playOnce
    override fun isAutoPlay() = autoPlay
    override fun getLoopCount() = loopCount

    /**
     * [ControllerConfigImpl]的构造器
     */
    class Builder {

        /**
         * Defaults match the constructor defaults: play once off, auto play on, loop count 0.
         */
        private var playOnce = false
        private var onlyGifFirstFrame = false
        private var autoPlay = true
        private var loopCount = 0

        /**
         * 设置 [playOnce]
         */
        fun withPlayOnce(playOnce: Boolean): Builder {
            // Each with* setter returns this builder so calls can be chained.
            this.playOnce = playOnce
            return this
        }

        /**
         * 设置 [onlyGifFirstFrame]
         */
        fun withOnlyGifFirstFrame(onlyGifFirstFrame: Boolean): Builder {
            this.onlyGifFirstFrame = onlyGifFirstFrame
            return this
        }

        /**
         * 设置 [autoPlay]
         */
        fun withAutoPlay(autoPlay: Boolean): Builder {
            this.autoPlay = autoPlay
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
         * onlyGifFirstFrame is passed on as the fourth constructor argument.
         */
        fun build() = ControllerConfigImpl(playOnce, autoPlay, loopCount, onlyGifFirstFrame)

    }

}
