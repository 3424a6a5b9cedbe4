/*
 * Shares one OkHttp client that does not follow redirects. Its cookies are kept in memory per host
 * and passed on to the SDK's cookie syncer.
 */
package sg.bigo.web.overwall.tunnel

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import sg.bigo.web.WebViewSDK
import java.util.concurrent.ConcurrentHashMap

object HttpClientHolder {
  val cookieStore: MutableMap<String, List<Cookie>> = ConcurrentHashMap()

  val client: OkHttpClient = OkHttpClient.Builder()
      .cookieJar(object : CookieJar {
        override fun saveFromResponse(httpUrl: HttpUrl, cookies: List<Cookie>) {
          // Each response replaces the whole list for its host instead of merging, so cookies
          // absent from the latest response are dropped. Only the host is used as the key.
          cookieStore[httpUrl.host()] = cookies
          WebViewSDK.INSTANC.cookiesSyncer?.sync(httpUrl, cookies)
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
          return cookieStore[url.host()] ?: mutableListOf()
        }
      }).followRedirects(false)
      .build()

}
