package sg.bigo.mobile.android.nimbus.webcache

import android.os.SystemClock
import okhttp3.Response
import sg.bigo.mobile.android.nimbus.DefaultNimbus
import sg.bigo.mobile.android.nimbus.core.ResourceRequest
import sg.bigo.mobile.android.nimbus.utils.LogManager

object ResourceHandler {
  fun isCacheable(request: ResourceRequest): Boolean {
    val settings = DefaultNimbus.settings
    return settings.debugMode && settings.preloadUrls
      .any { request.url.contains(it) }
  }

  fun recordResult(startTime: Long, res: Response, request: ResourceRequest) {
    var isCache = false
    val spendTime = SystemClock.elapsedRealtime() - startTime
    if (res.p()) {
      if (res.x() != null) {
        isCache = true
        LogManager.logger.warn("ResourceHandler", "get res from cache: ${request.url}, spend: ${spendTime}", null)
      }
      if (res.r() != null) {
        isCache = false
        LogManager.logger.warn("ResourceHandler", "get res from network: ${request.url}, spend: ${spendTime}", null)
      }
    }

    request.webViewConfig?.resourceItems.get(request.url)?.let {
      it.isCache = isCache
      it.spendTime = spendTime
      it.netErrorCode = res.h()
    }
  }
}
