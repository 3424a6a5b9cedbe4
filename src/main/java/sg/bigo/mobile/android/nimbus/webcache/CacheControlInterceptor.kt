/*
 * Rewrites response headers for URLs that isCacheUrl accepts; all other responses are returned
 * untouched.
 */
package sg.bigo.mobile.android.nimbus.webcache

import okhttp3.Interceptor
import okhttp3.Response
import sg.bigo.mobile.android.nimbus.utils.isCacheUrl

class CacheControlInterceptor : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val res = chain.proceed(request)
    val requestUrl = request.url().toString()
    if (isCacheUrl(requestUrl)) {
      return res.newBuilder().run {
        removeHeader("pragma")
        removeHeader("Cache-Control")
        header("Cache-Control", "max-age=315360")
        build()
      }
    }
    return res
  }
}
