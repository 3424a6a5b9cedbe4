/*
 * Accumulator for one page's frame-rate samples: FPSCalculator appends one value per window, and
 * at report time fills min, max and average, copies the result out and calls reset.
 */
package sg.bigo.apm.plugins.fps.frame

/**
 * 针对每一个页面的帧率详情信息
 * 介绍：
 * 1、averageFPS：平均帧率
 * 2、minimumFPS：最低帧率
 * 3、maximumFPS：最高帧率
 * 4、page：采集得到帧率数据的页面的类名
 */
class PageStat internal constructor() {
    var avgFPS = 0f
    var minFPS = 0f
    var maxFPS = 0f
    var page = ""
    val samples = ArrayList<Float>()
    var collectTime = 0L

    fun updateMinMax() {
        // -1 marks that no window was recorded.
        minFPS = if (samples.isEmpty()) -1f else samples.min()!!
        maxFPS = if (samples.isEmpty()) -1f else samples.max()!!
    }

    fun reset() {
        samples.clear()
        page = ""
        avgFPS = 0f
        minFPS = 0f
        maxFPS = 0f
        collectTime = 0
    }

    override fun toString(): String {
        return "page: $page, averageFPS: $avgFPS, minimumFPS: $minFPS, maximumFPS: $maxFPS, collectTime: $collectTime"
    }

    fun computeAverage() {
        // E.g. samples 58, 60, 62 give 60; with no samples 0f / 0 gives NaN.
        avgFPS = samples.sum() / samples.size
    }

    fun addSample(value: Float) {
        samples.add(value)
    }
}
