package sg.bigo.apm.plugins.fps.frame

import android.text.TextUtils
import app.log.Logger
import sg.bigo.apm.common.AppUtils
import sg.bigo.apm.plugins.fps.FPSStat

/**
 * 帧率计算细节：
 * 刷新点通过 Choreographer 获取
 *
 * 具体实现过程：
 * 首先有一个采集时间窗口 timeSliceMs，再有一个最短采集时间 minCollectTime
 * 对于时间窗口内的刷新，通过每次刷新的时长得出这一次 vsync 周期内的掉帧信息，
 * 采集的时间也会增加本次刷新实际的时间刻度，
 * 累加在时间窗口内的帧数得出该时间窗口内的平均帧率。
 *
 * 提供当前页面的平均帧率，最低帧率，最高帧率，页面名称，采集时间，以及所有帧率点的集合。
 */
object FPSCalculator {

    private var frameCount = 0
    private var elapsedNanos = 0L
    private var droppedFrames = 0L
    private var TAG = "FPSPugin.FPSCalculate"

    private val pageStat = PageStat()

    /**
     * do not called by user
     */
    fun onFrame(dt: Long) {
        val interval = FrameMonitor.getInstance().frameIntervalNanos

        // dropWindowSize 为采集时间窗口，取自 timeSliceMs
        val dropWindowSize = FrameMonitor.getInstance().collectWindowMs
        /*
         * Drop frame统计
         * 对于每个vsync区间，统计dt区间秒内掉帧信息
         */

        // 计算是否有丢帧现象，这里的 interval 是一个周期 vsync 信号间隔，dt 是每次刷新的时间差。
        // dt/interval 的值代表多少个 vsync 信号周期，一般情况下 dt 的值最小等于 interval（这个时候就是没有掉帧的情况，整数的商为1，为最理想情况）。
        // 若 dt 比 interval 多，拿到的整数的商不是 1 这时候就是丢帧的情况。
        // droppedCount 与 整数的商正好相差 1 ，加 1 就能够得到本次刷新经过的 vsync 信号周期数。
        val droppedCount = dt / 1000000L / (interval / 1000000L + 1)
        // The divisor for a 16,666,666 ns interval is 16 + 1 = 17 ms, so a 16 ms dt gives 0 and a
        // 34 ms dt gives 2; drop maps these to -1 and 1.
        val drop = if (droppedCount < 1L) -1 else if (droppedCount == 1L) 0 else 1

        // Time advances in whole intervals, not by dt: droppedCount 2 adds 3 × 16.67 ms = 50 ms.
        elapsedNanos += (droppedCount + 1) * interval
        droppedFrames += droppedCount
        frameCount++
        if (elapsedNanos > dropWindowSize * 1000000L) {
            // With a 500 ms window and no drops, 31 frames give 516,666,646 ns, so fps = 31e9 /
            // 516,666,646 ≈ 60.0.
            val fps = 1.0f * frameCount * 1000000000 / elapsedNanos
            recordFPS(fps)
            // Counters reset only after a full slice; an unfinished slice stays in them across
            // report().
            elapsedNanos = 0L
            frameCount = 0
            droppedFrames = 0L
        }

    }

    /**
     * 记录当前页面每个时间窗口内的帧率值
     */
    private fun recordFPS(value: Float) {
        pageStat.apply {
            // 页面名称只在为空时记录一次
            if (TextUtils.isEmpty(page)) {
                // The page name comes from the activity current when the first slice is recorded.
                page = AppUtils.getCurrentActivityName()
            }
            addSample(value) // 统计每一个时间片内的帧率情况
            collectTime += 1 // 统计采集的时间片数
        }
    }


    /**
     * 当前页面帧率数据的汇总上报
     * 会判断采集到的数据是否符合要求，不符合要求不上报
     */
    fun report(): FPSStat? {
        val stat: FPSStat?
        if (pageStat.samples.size >= FrameMonitor.getInstance().sampleDurationMs / FrameMonitor.getInstance().collectWindowMs) {
            pageStat.apply {
                updateMinMax()
                computeAverage()
                Logger.debug(TAG, "scene report, $page, size: ${samples.size}")
            }
            // FPSStat is built before reset() clears pageStat.
            stat = FPSStat(pageStat)
            pageStat.reset()
        } else {
            Logger.debug(TAG, "scene dirty data , ${pageStat.page}: size: ${pageStat.samples.size}")
            // Too few slices are discarded, not kept for the next report.
            pageStat.reset()
            stat = null
        }
        return stat
    }

}
