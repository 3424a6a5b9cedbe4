/*
 * Relays a WebView's chrome events to an optional WebViewCallback and page progress to a
 * WebViewTracker. Both stay null until setListeners supplies them, and until then only the
 * superclass behavior runs. Titles arrive with null turned into an empty string. All three
 * openFileChooser overloads end in the callback's three-argument form, with missing arguments
 * passed as null.
 */
package sg.bigo.mobile.android.nimbus.engine.webview

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import sg.bigo.mobile.android.nimbus.core.WebViewCallback
import sg.bigo.mobile.android.nimbus.engine.webview.metrics.WebViewTracker

class NimbusWebChromeClient : WebChromeClient() {
    private var tracker: WebViewTracker? = null

    private var listener: WebViewCallback? = null

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        listener?.onProgressChanged(newProgress)
        // A null view yields an empty URL, which the tracker's URL normalizer turns into null, so
        // no load result is reported for that call.
        tracker?.onProgressChanged(view?.url ?: "", newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        listener?.onReceivedTitle(title ?: "")
    }

    override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams?
    ): Boolean {
        // With no listener the framework default decides; otherwise the listener's answer is
        // returned.
        return listener?.onShowFileChooser(filePathCallback, fileChooserParams)
                ?: super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

    fun openFileChooser(uploadFile: ValueCallback<Uri>) {
        listener?.openFileChooser(uploadFile, null, null)
    }

    fun openFileChooser(
            uploadFile: ValueCallback<Uri>,
            acceptType: String?,
    ) {
        listener?.openFileChooser(uploadFile, acceptType, null)
    }

    override fun openFileChooser(
            uploadFile: ValueCallback<Uri>,
            acceptType: String?,
            capture: String?
    ) {
        listener?.openFileChooser(uploadFile, acceptType, capture)
    }

    fun setListeners(tracker: WebViewTracker, listener: WebViewCallback?) {
        this.tracker = tracker
        this.listener = listener
    }
}
