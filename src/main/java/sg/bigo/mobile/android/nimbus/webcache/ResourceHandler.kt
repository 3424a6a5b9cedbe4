package sg.bigo.mobile.android.nimbus.webcache

import android.os.SystemClock
import okhttp3.Response
import sg.bigo.mobile.android.nimbus.DefaultNimbus
import sg.bigo.mobile.android.nimbus.core.ResourceRequest
import sg.bigo.mobile.android.nimbus.utils.LogManager

/**
 * isCacheable requires resourceCacheEnabled in DefaultNimbus.config and a request URL containing
 * any preloadUrls entry as a substring. recordResult measures time from a
 * SystemClock.elapsedRealtime start value. It marks a successful response as cached only when
 * there is a cache response and no network response, so a revalidated hit counts as network. It
 * then stores the values, including the HTTP code, on the ResourceItem the request's tracker
 * already holds for that URL. URLs that are not tracked are ignored.
 */
object ResourceHandler {
  fun isCacheable(request: ResourceRequest): Boolean {
    val settings = DefaultNimbus.config
    return settings.resourceCacheEnabled && settings.preloadUrls
      .any { request.getUrl().contains(it) }
  }

  fun recordResult(startTime: Long, res: Response, request: ResourceRequest) {
    var isCache = false
    val spendTime = SystemClock.elapsedRealtime() - startTime
    if (res.isSuccessful) {
      if (res.cacheResponse() != null) {
        isCache = true
        LogManager.logger.warn("ResourceHandler", "get res from cache: ${request.getUrl()}, spend: ${spendTime}", null)
      }
      if (res.networkResponse() != null) {
        isCache = false
        LogManager.logger.warn("ResourceHandler", "get res from network: ${request.getUrl()}, spend: ${spendTime}", null)
      }
    }

    request.getWebViewTracker()?.getResourceItems()?.get(request.getUrl())?.let {
      it.isCache = isCache
      it.spendTime = spendTime
      it.netErrorCode = res.code()
    }
  }
}
