/*
 * Per-page settings shared by PageDelegate and its PageImpls; PageDelegate swaps webClient for a
 * forwarding wrapper and stores its own uniqueId in delegateId.
 */
package sg.bigo.mobile.android.nimbus.core

import android.content.Context
import android.webkit.WebView
import sg.bigo.web.jsbridge.core.JsBridgeHandler
import sg.bigo.web.jsbridge.core.NativeObservable

class PageConfig internal constructor(
    val context: Context,
    var webClient: WebViewCallback,
    val nativeMethods: List<JsBridgeHandler>,
    val nativeObservables: List<NativeObservable>,
    val webViewInit: ((WebView) -> Unit)
) {
    internal var delegateId: Int = 0
}
