/*
 * Returns WebCacher's integer cache-state code for a URL without changing it.
 */
package sg.bigo.mobile.android.nimbus.webcache

import sg.bigo.webcache.WebCacher

object WebCacheClient {
  fun queryCacheState(url: String): Int {
    return WebCacher.instance.checkCache(url)
  }
}
