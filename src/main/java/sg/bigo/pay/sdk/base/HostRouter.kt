package sg.bigo.pay.sdk.base

import java.text.SimpleDateFormat
import java.util.Locale
import sg.bigo.pay.sdk.base.utils.HostPair
import sg.bigo.pay.sdk.base.utils.LogUtil
import sg.bigo.pay.sdk.base.utils.SdkConfig
import sg.bigo.pay.sdk.base.utils.SpUtil

/**
 * Picks the host for requests of the given [type], based on the white and black
 * lists kept in [SpUtil] and on whether requests should go through the proxy.
 */
class HostRouter(private val type: String) {

    /**
     * One formatter per router, used only to print stored timestamps in logs.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    fun selectBestHost(): HostPair? {
        val pairs = ArrayList<HostPair>()
        val now = System.currentTimeMillis()
        val isOpenProxy = shouldUseProxy()

        var bestWhite: HostPair? = null
        var maxWhiteTimestamp = 0L

        var bestBlack: HostPair? = null
        var minBlackTimestamp = Long.MAX_VALUE

        // Each pair is classified once: fresh whitelist entry, fresh blacklist entry, or unlisted.
        for (pair in SdkConfig.hosts) {
            val url = pair.back

            // Proxy and direct routes keep separate lists; a missing key reads as 0 and counts as
            // unlisted.
            val whiteDataTime = SpUtil.getLong(if (isOpenProxy) proxyWhiteKey(url) else whiteKey(url))
            if (whiteDataTime > 0) {
                LogUtil.info("payOverWall- white url:$url time:${dateFormat.format(whiteDataTime)} isProxy:$isOpenProxy")
            }
            if (isWithinExpireTime(whiteDataTime, now)) {
                // Among whitelisted hosts the most recently confirmed one wins.
                if (whiteDataTime > maxWhiteTimestamp) {
                    maxWhiteTimestamp = whiteDataTime
                    bestWhite = pair
                }
            } else {
                // The blacklist is only consulted when the host has no fresh whitelist entry.
                val blackDataTime = SpUtil.getLong(if (isOpenProxy) blackProxyKey(url) else blackKey(url))
                if (blackDataTime > 0) {
                    LogUtil.info("payOverWall- black url:$url time:${dateFormat.format(blackDataTime)} isProxy:$isOpenProxy")
                }
                if (isWithinExpireTime(blackDataTime, now)) {
                    // Among blacklisted hosts the oldest entry wins, being the closest to
                    // expiring.
                    if (blackDataTime < minBlackTimestamp) {
                        minBlackTimestamp = blackDataTime
                        bestBlack = pair
                    }
                } else {
                    // Unlisted hosts keep their configured order; the first one is used.
                    pairs.add(pair)
                }
            }
        }

        // latest whitelisted host first, then any unlisted one, then the oldest blacklisted one
        val result: HostPair? = bestWhite ?: pairs.firstOrNull() ?: bestBlack
        // Null only when there are no host pairs at all.
        return result
    }

    /**
     * Determines whether requests should be proxied: always in mode 2, and in mode 0
     * when the fail count exceeds the limit or every host is blacklisted.
     */
    fun shouldUseProxy(): Boolean {
        // Mode 2 always proxies; any mode other than 0 or 2 never does.
        if (SdkConfig.strategyType == 2) return true
        if (SdkConfig.strategyType == 0) {
            val failCount = getFailCount()
            if (failCount > SdkConfig.consecutiveFailNumber) {
                LogUtil.info("payOverWall- use proxy because failCount $failCount > ${SdkConfig.consecutiveFailNumber}")
                return true
            }
            // Only the direct blacklist is checked here; one host outside it is enough to stay
            // direct. With no host pairs this falls through and returns true.
            for (pair in SdkConfig.hosts) {
                val blackDataTimestamp = SpUtil.getLong(blackKey(pair.back))
                if (!isWithinExpireTime(blackDataTimestamp, System.currentTimeMillis())) {
                    return false
                }
            }
            LogUtil.info("payOverWall- all hosts are in blacklist")
            return true
        }
        return false
    }

    fun getFailCount(): Int {
        // Stored as "count_timestamp", e.g. "3_<millis>"; missing, malformed or stale values all
        // read as 0.
        val info = SpUtil.getString("host_fail_count$type")
        if (info.contains("_")) {
            try {
                val arr = info.split("_")
                val lastTimestamp = arr[1].toLongOrNull() ?: return 0
                if (lastTimestamp > 0) {
                    LogUtil.info("payOverWall- fail count:" +
                            "${arr[0]}  time:${dateFormat.format(lastTimestamp)}")
                }
                // A count older than the cache window is ignored, so failures reset over time.
                if (isWithinExpireTime(lastTimestamp, System.currentTimeMillis())) {
                    return arr[0].toIntOrNull() ?: return 0
                }
            } catch (e: Exception) { }
        }
        return 0
    }

    fun recordFailCount(failCount: Int) {
        // Overwrites the count and restarts its window from now.
        SpUtil.putString("host_fail_count$type", "${failCount}_${System.currentTimeMillis()}")
    }

    /**
     * Type and url are joined with no separator.
     */
    fun whiteKey(url: String): String = "pay_white_host_$type$url"
    fun proxyWhiteKey(url: String): String = "pay_white_host_proxy_$type$url"
    fun blackKey(url: String): String = "pay_black_host_$type$url"
    fun blackProxyKey(url: String): String = "pay_black_host_proxy_$type$url"

    /**
     * True only for a positive timestamp strictly in the past and less than strategyExpireTime old.
     * With strategyExpireTime = 600000, an entry written 5 minutes ago is inside and one written 11
     * minutes ago is not; a future timestamp is outside.
     */
    private fun isWithinExpireTime(thatTimestamp: Long, thisTimestamp: Long): Boolean {
        if (thatTimestamp <= 0) return false
        val diff = thisTimestamp - thatTimestamp
        return diff > 0 && diff < SdkConfig.strategyExpireTime
    }
}
