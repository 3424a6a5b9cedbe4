/*
 * Answers the getWebViewinitTime bridge call with the tracker's load-request time and the time the
 * given URL started loading, both in epoch milliseconds. The base class handling runs first.
 */
package sg.bigo.mobile.android.nimbus.engine.webview.metrics

import org.json.JSONObject
import sg.bigo.mobile.android.nimbus.jsbridge.BaseJSMethod
import sg.bigo.mobile.android.nimbus.utils.LogManager
import sg.bigo.mobile.android.nimbus.utils.putSafely
import sg.bigo.web.jsbridge.core.BridgeResponse
import sg.bigo.web.jsbridge.core.JsResponder

class WebViewInitTimeMethod(
    private val tracker: WebViewTracker
) : BaseJSMethod() {

    override fun getMethodName() = "getWebViewinitTime"

    override fun getReceiver() = getMethodName()

    override fun handle(params: JSONObject, callback: JsResponder) {
        super.handle(params, callback)
        runCatching {
            val url = params.optString("url")
            if (url.isNullOrEmpty()) {
                LogManager.logger.warn(TAG, "url is null or empty", null)
                return callback.reject(BridgeResponse(-1, "invalid url"))
            }
            val resultData = JSONObject()
            // loadRequestTime is 0 until markLoadRequest runs.
            resultData.putSafely("webview_init_time", tracker.getLoadRequestTime())
            // The lookup uses the exact URL string, not the normalized form, so a URL that differs
            // from the started one only in query or fragment yields 0.
            resultData.putSafely("page_init_time", tracker.getUrlStartTime(url) ?: 0L)
            callback.resolve(resultData)
        }.onFailure {
            LogManager.logger.error(TAG, "handleMethodCall failed: " + it.message, null)
            callback.reject(BridgeResponse.fromException(it))
        }
    }

    internal companion object {
        private const val TAG = "Nimbus_WebViewInitTimeMethod"
    }
}
