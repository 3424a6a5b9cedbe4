/*
 * Holds FPS sampling timings in milliseconds, read-only from outside and copied once from a
 * Builder. The Builder has no setters, so its values are fixed defaults: one-second slices, a
 * five-second minimum collection, five minutes to the next stop and fifteen to the next start.
 */
package sg.bigo.apm.plugins.fps

class FPSConfig(builder: Builder) {

    @Override
    override fun toString(): String {
        return "isFPSFrameEnable: $isEnable" + ", timeSliceMS: " + getTimeSliceMS() +
            ", minCollectTime: " + minCollectTime +
            ", nextStopTime: " + nextStopTime + ", nextStartTime: " + nextStartTime + ", "
    }

    /**
     * Nothing in this class changes it, so isEnable always returns true.
     */
    private var isEnable = true

    /**
     * Copied from the builder at construction; later builder state is never read.
     */
    private var timeSliceMS: Long = builder.getTimeSliceMS()

    // 设置采集单位
    private var minCollectTime: Long = builder.getMinCollectTime()

    // 设置下一次停止的时间点
    private var nextStopTime: Long = builder.getNextStopTime()

    // 设置下一次启动的时间点
    private var nextStartTime: Long = builder.getNextStartTime()

    fun isEnable(): Boolean {
        return isEnable
    }

    fun getTimeSliceMS(): Long {
        return timeSliceMS
    }

    fun getNextStopTime(): Long {
        return nextStopTime
    }

    fun getNextStartTime(): Long {
        return nextStartTime
    }

    fun getMinCollectTime(): Long {
        return minCollectTime
    }

    companion object {

    }

    class Builder {

        private var timeSliceMS: Long = 1 * 1000 // 单位采集帧一帧的时间

        fun getTimeSliceMS(): Long {
            return timeSliceMS
        }

        private var minCollectTime: Long = 5 * 1000 // 设置采集单位

        fun getMinCollectTime(): Long {
            return minCollectTime
        }

        private var nextStopTime: Long = 5 * 60 * 1000 // 设置下一次停止的时间点

        fun getNextStopTime(): Long {
            return nextStopTime
        }

        private var nextStartTime: Long = 15 * 60 * 1000 // 设置下一次启动的时间点


        fun getNextStartTime(): Long {
            return nextStartTime
        }

        /**
         * Each call creates a separate FPSConfig from the builder's current values.
         */
        fun build(): FPSConfig {
            return FPSConfig(this)
        }
    }
}
