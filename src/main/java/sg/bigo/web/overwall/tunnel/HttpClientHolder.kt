package sg.bigo.web.overwall.tunnel

import okhttp3.f
import okhttp3.g
import okhttp3.n
import okhttp3.r
import sg.bigo.web.WebViewSDK

object HttpClientHolder {
  /**
   * In memory only: each save replaces the whole list for its key, lookups of unknown keys get an
   * empty list, and nothing survives a process restart.
   */
  val cookieStore = mutableMapOf<String, List<f>>()

  val client: r = r.z()
      .z(object : g {
        override fun z(httpUrl: n, cookies: List<f>) {
          cookieStore[httpUrl.a()] = cookies
          WebViewSDK.INSTANC.cookiesSyncer?.z(httpUrl, cookies)
        }

        override fun z(url: n): List<f> {
          return cookieStore[url.a()] ?: mutableListOf()
        }
      }).z(false)
      .z()

}
