/*
 * Process-wide slot for a single PayWebView that other code fills and reads.
 */
package sg.bigo.pay.sdk.web

object PayWebViewHolder {
    var webView: PayWebView? = null
}
