package sg.bigo.mobile.android.nimbus.webcache

import okhttp3.Interceptor
import okhttp3.Response
import sg.bigo.mobile.android.nimbus.utils.ResponseUtils

class CacheControlInterceptor : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val res = chain.proceed(request)
    val requestUrl = request.c().toString()
    if (ResponseUtils.isCacheUrl(requestUrl)) {
      return res.s().run {
        y("pragma")
        y("Cache-Control")
        y("Cache-Control", "max-age=315360")
        z()
      }
    }
    return res
  }
}
