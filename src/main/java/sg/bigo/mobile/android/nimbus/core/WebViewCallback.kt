package sg.bigo.mobile.android.nimbus.core

import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

/**
 * Callback interface to send web resource request information to client side
 */
interface WebViewCallback {
    /**
     * The default adapter returns null here, so no choice is made unless an implementation
     * overrides it.
     */
    fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>,
        params: WebChromeClient.FileChooserParams?
    ):Boolean?

    fun openFileChooser(
        uploadFile: ValueCallback<Uri>,
        acceptType: String?,
        capture: String?
    )

    /**
     * Null, which is the adapter's default, is a separate result from false.
     */
    fun shouldOverrideUrl(url: String):Boolean?

    fun onRequestError(request: WebResourceRequest?, error: WebResourceError?)

    fun onReceivedHttpError(request: WebResourceRequest?, errorResponse: WebResourceResponse?)

    /**
     * Method invoked when request error occurred
     */
    fun onReceivedError(errorCode: Int, description: String, failingUrl: String)

    /**
     * Method invoked when before page started
     */
    fun onPageStarted(url: String)

    /**
     * Method invoked when page finished
     */
    fun onPageFinished(url: String)
    /**
     * The handler may be null, so implementations must check it before they proceed or cancel.
     */
    fun onReceivedSslError(
        handler: SslErrorHandler?,
        sslError: SslError?
    )

    fun onProgressChanged(progress: Int)
    fun onReceivedTitle(title: String)

    companion object {
        // A shared no-op instance; because it is internal, only this module can reference it.
        internal val DEFAULT = WebViewCallbackAdapter()
    }
}
