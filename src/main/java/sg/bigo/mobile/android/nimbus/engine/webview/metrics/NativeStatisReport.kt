/*
 * Handles the nativeStatisReport bridge call, which turns a page's JSON data into a
 * WebViewStatEvent tagged with the scene id. With upload "1" the event is reported at once, and
 * any held copy for the same event and URL is dropped. With "0" it is held in pendingReports,
 * where a later one for the same pair replaces it, until flushPending reports and clears
 * everything held.
 */
package sg.bigo.mobile.android.nimbus.engine.webview.metrics

import org.json.JSONObject
import sg.bigo.mobile.android.nimbus.stat.report.report
import sg.bigo.mobile.android.nimbus.utils.LogManager
import sg.bigo.mobile.android.nimbus.utils.toMap
import sg.bigo.web.jsbridge.core.BridgeResponse
import sg.bigo.web.jsbridge.core.JsBridgeHandler
import sg.bigo.web.jsbridge.core.JsResponder

/**
 * JS event reporting forwarded to the native stat reporter
 */
class NativeStatisReport(
    private val sceneId: Int,
) : JsBridgeHandler {

    override fun getMethodName() = "nativeStatisReport"

    // "eventId$url" -> data waiting to be uploaded
    private val pendingReports = mutableMapOf<String, Map<String, String>>()

    override fun handle(params: JSONObject, callback: JsResponder) {
        runCatching {
            val url = params.optString("url")
            val data = params.optString("data")
            val reportNow = params.optString("upload") // 是否需要立即上报

            val eventId = params.optString("eventId")

            if (url.isNullOrEmpty() || eventId.isNullOrEmpty()) {
                return callback.reject(BridgeResponse(-1, "invalid url or event id"))
            }

            // An empty data string makes the JSONObject constructor throw, which lands in
            // onFailure and rejects; only an empty object such as {} reaches the check below.
            val reportData = JSONObject(data).toMap()
            if (reportData.isEmpty()) {
                return callback.reject(BridgeResponse(-1, "empty data string"))
            }

            val key = "$eventId$$url"

            when (reportNow) {
                "1" -> {
                    // report data now
                    WebViewStatEvent(eventId, sceneId, reportData).report()
                    pendingReports.remove(key)
                }
                "0" -> {
                    // delay report data
                    pendingReports[key] = reportData
                }
            }
        }.onFailure {
            LogManager.logger.error(TAG, "handleMethodCall failed: " + it.message, null)
            callback.reject(BridgeResponse.fromException(it))
        }
    }

    internal companion object {
        private const val TAG = "Nimbus_NativeStatisReport"
    }

    fun flushPending() {
        // The event id is recovered as the text before the first $; a key without one gives an
        // empty id and is skipped.
        pendingReports.forEach { (key, data) ->
            val eventId = key.substringBefore("$", "")
            if (eventId.isEmpty()) return@forEach
            WebViewStatEvent(eventId, sceneId, data).report()
        }
        pendingReports.clear()
    }
}
