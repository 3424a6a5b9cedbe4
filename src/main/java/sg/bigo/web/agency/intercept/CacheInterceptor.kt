/*
 * Delegates to the shared WebCacher, returning whatever it loads for the page and resource URL
 * pair.
 */
package sg.bigo.web.agency.intercept

import android.webkit.WebResourceResponse
import sg.bigo.webcache.WebCacher

class CacheInterceptor {

    fun getCachedResponse(pageUrl: String, resUrl: String): WebResourceResponse? {
        return WebCacher.instance.loadFromCache(pageUrl, resUrl)
    }
}
