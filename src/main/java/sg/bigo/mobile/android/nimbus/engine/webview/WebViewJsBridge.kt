/*
 * Gives page JavaScript a global bgo_bridge object whose postMessageToNative hands each message to
 * a BridgeController, passing this bridge as the callback for replies. Replies come back through
 * sendScript, which runs a javascript: URL calling either window.postMessageByNative or the
 * function named by the receiver entry. Setup also turns on JavaScript and, for debuggable builds
 * on KitKat or later, remote content debugging.
 */
package sg.bigo.mobile.android.nimbus.engine.webview

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebView
import sg.bigo.common.MainThreadUtils
import sg.bigo.mobile.android.nimbus.jsbridge.BridgeController
import sg.bigo.mobile.android.nimbus.jsbridge.ResponseCallback
import sg.bigo.mobile.android.nimbus.utils.LogManager

@SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
class WebViewJsBridge(private val webView: WebView) : ResponseCallback {

    init {
        webView.settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
            (webView.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        webView.addJavascriptInterface(this, "bgo_bridge")
    }

    private var controller: BridgeController? = null

    @JavascriptInterface
    fun postMessageToNative(msg: String?) {
        msg ?: return
        // Interface methods are called off the UI thread, so the work is moved there; the
        // controller is read when the task runs, and with none set the message is logged and
        // dropped.
        MainThreadUtils.runOnUiThread {
            controller?.also {
                it.handle(msg, this)
            } ?: LogManager.logger.warn("Nimbus", "jsBridgeController not set", null)
        }
    }

    fun setController(controller: BridgeController?) {
        this.controller = controller
    }

    override fun sendScript(json: String, responseInfo: Map<String, String>?) {
        val receiver = responseInfo?.let { it["receiver"] }
        // "wrap_js_content" replies are already a gson string literal, sent as they are.
        val escaped = if (responseInfo?.containsKey("wrap_js_content") == true) json else escapeJsString(json)
        if (receiver == null) {
            webView.loadUrl("javascript:window.postMessageByNative('$escaped')")
        } else {
            webView.loadUrl("javascript:window.$receiver('$escaped')")
        }
    }

    private fun escapeJsString(s: String): String =
        s.replace("\\", "\\\\").replace("'", "\\'")
}
