/*
 * Handles the webkitSessionReport bridge call, forwarding the page's load_start and load_finish
 * times to the WebViewTracker, which turns them into delays after the native loadUrl. Each event
 * is forwarded at most once per handler. Repeats are ignored without a reply, and any other event
 * name is rejected.
 */
package sg.bigo.mobile.android.nimbus.engine.webview.metrics

import org.json.JSONObject
import sg.bigo.mobile.android.nimbus.utils.LogManager
import sg.bigo.web.jsbridge.core.BridgeResponse
import sg.bigo.web.jsbridge.core.JsBridgeHandler
import sg.bigo.web.jsbridge.core.JsResponder

class WebSessionReportMethod(
    private val tracker: WebViewTracker
) : JsBridgeHandler {

    private var loadStartPending = true
    private var loadFinishPending = true

    override fun getMethodName() = "webkitSessionReport"

    override fun handle(params: JSONObject, callback: JsResponder) {
        runCatching {
            val url = params.optString("url")
            // time must parse as a Long; a missing or non-numeric value such as "12.5" becomes
            // null and the call is rejected.
            val currentTime = params.optString("time", "").toLongOrNull()
            val event = params.optString("event")
            if (event.isNullOrEmpty() || url.isNullOrEmpty() || currentTime == null) {
                return callback.reject(BridgeResponse(-1, "invalid params"))
            }
            when (event) {
                "load_start" -> {
                    // The flag is cleared before recording, so the first accepted report fixes the
                    // tracker's value.
                    if (loadStartPending) {
                        loadStartPending = false
                        tracker.recordLoadEvent(event, url, currentTime)
                    }
                }
                "load_finish" -> {
                    if (loadFinishPending) {
                        loadFinishPending = false
                        tracker.recordLoadEvent(event, url, currentTime)
                    }
                }
                else -> callback.reject(BridgeResponse(-1, "undefined event"))
            }
        }.onFailure {
            LogManager.logger.error(TAG, "WebSessionReportMethod handleMethodCall failed: " + it.message, null)
            callback.reject(BridgeResponse.fromException(it))
        }
    }

    internal companion object {
        private const val TAG = "Nimbus_WebSessionReportMethod"
    }
}
