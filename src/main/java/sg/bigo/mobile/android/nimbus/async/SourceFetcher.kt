/*
 * Supplies URL rewriting, fetching a response with its redirect flag, and cancellation.
 */
package sg.bigo.mobile.android.nimbus.async

import android.webkit.WebResourceResponse

interface SourceFetcher {

    fun rewriteUrl(url: String): String

    fun fetch(url: String): Pair<WebResourceResponse, Boolean>?

    fun cancel(url: String?)
}
