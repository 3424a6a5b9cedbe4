package sg.bigo.pay.sdk.web

import android.net.Uri
import sg.bigo.pay.sdk.base.HostRouter
import sg.bigo.pay.sdk.base.utils.HostPair
import sg.bigo.pay.sdk.base.utils.LogUtil
import sg.bigo.pay.sdk.base.utils.SdkConfig

/**
 * 重写 URL
 */
object WebUrlHelper {

    private val hostRouter: HostRouter = HostRouter("web_")

    // 替换 URL 中的 host
    private fun replaceHost(url: String, newHost: String): String {
        try {
            val uri = Uri.parse(url)
            val host = uri.host
            if (host != null) {
                // Only the first occurrence of the host text, the authority, is swapped; copies in
                // the path or query are kept.
                return url.replaceFirst(host, newHost)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If parsing fails or the URL has no host, it is returned unchanged.
        return url
    }

    /**
     * 检测该链接是否存在缓存的 host
     */
    fun resolveUrl(frontUrl: String): HostPair {
        LogUtil.info("payOverWall-web ${SdkConfig.userId}")
        val cached = getCachedResult()
        // Both hosts must be non-empty; a half-filled entry falls through to the default host.
        if (cached != null && cached.front.isNotEmpty() && cached.back.isNotEmpty()) {
            // 如果本地看起来没问题，就检测一下，不管成功或失败，只更新计数
            PingUtil.ping(cached.back)
            // 获取缓存的 host 名，拼装新的链接
            return HostPair(replaceHost(frontUrl, cached.front), cached.back)
        }

        // 如果没有本地有效缓存，使用默认的，但是这里要主动ping一下后续使用能缓存了
        PingUtil.ping(SdkConfig.backHost)
        // The front URL is left as given; only the back host uses the default.
        return HostPair(frontUrl, SdkConfig.backHost)
    }

    fun getCachedResult() = hostRouter.selectBestHost()

    fun getSuccessKey(host: String) = hostRouter.whiteKey(host)

    fun getFailCount() = hostRouter.getFailCount()

    fun getFailKey(host: String) = hostRouter.blackKey(host)

    fun setFailCount(count: Int) = hostRouter.recordFailCount(count)
}
