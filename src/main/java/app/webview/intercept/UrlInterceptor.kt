/*
 * Single method taking a URL, an optional Activity and a WebView, returning Boolean.
 */
package app.webview.intercept

import android.app.Activity
import android.webkit.WebView

interface UrlInterceptor {
    fun handleUrl(url: String, activity: Activity?, webView: WebView): Boolean
}
