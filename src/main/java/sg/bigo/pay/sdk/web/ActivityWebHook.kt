/*
 * Declares the single callback through which an activity is given its WebView.
 */
package sg.bigo.pay.sdk.web

import android.app.Activity
import android.webkit.WebView

interface ActivityWebHook {
    fun attachWebView(activity: Activity, webView: WebView)
}
