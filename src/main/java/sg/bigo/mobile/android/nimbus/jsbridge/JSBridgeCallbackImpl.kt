/*
 * Turns a handler's resolve or reject into a JSON-RPC 2.0 response string and passes it, with any
 * extras, to a ResponseCallback on the UI thread. A reject also runs the optional onReject hook on
 * the UI thread after the response is queued. The JSRequest supplies the id that ties the reply to
 * the page's call.
 */
package sg.bigo.mobile.android.nimbus.jsbridge

import com.google.gson.Gson
import org.json.JSONObject
import sg.bigo.common.MainThreadUtils
import sg.bigo.mobile.android.nimbus.utils.LogManager
import sg.bigo.web.jsbridge.core.BridgeResponse
import sg.bigo.web.jsbridge.core.JsResponder

class JSBridgeCallbackImpl(
    private val request: JSRequest,
    private val callback: ResponseCallback,
    private val onReject: ((JSRequest, BridgeResponse) -> Unit)? = null
) : JsResponder {

    /**
     * Created on the first putExtra; while no extra is set it stays null and null is passed to
     * sendScript.
     */
    private var extras: MutableMap<String, String>? = null

    private val gson: Gson by lazy { Gson() }

    override fun getCallbackId(): String = request.callbackId

    fun putExtra(key: String, value: String) {
        if (extras == null) {
            extras = mutableMapOf()
        }
        extras?.put(key, value)
    }

    override fun resolve(data: JSONObject?) {
        sendResponse(true, data, null)
    }

    override fun reject(data: BridgeResponse) {
        sendResponse(false, null, data)
        // report default
        onReject?.let { MainThreadUtils.runOnUiThread { it(request, data) } }
    }

    private fun sendResponse(success: Boolean, result: JSONObject?, response: BridgeResponse?) {
        try {
            // Without an id the page cannot match the reply, so nothing is sent; reject still runs
            // onReject afterwards.
            if (request.callbackId.isEmpty()) {
                LogManager.logger.error("Nimbus_JSBridge", "can not send response to js for empty callback id", null)
                return
            }

            val resp = JSONObject()
            resp.put("jsonrpc", "2.0")
            resp.put("id", request.callbackId)
            if (success) {
                // A null result becomes an empty object, so a resolve always carries a result key.
                resp.put("result", result ?: EMPTY_JSON)
            } else {
                resp.put("error", response?.toJson() ?: EMPTY_JSON)
            }
            // 在 UI 线程回调
            MainThreadUtils.runOnUiThread {
                var json = resp.toString()
                // Extras are read inside the UI-thread block, not when sendResponse starts.
                extras?.let {
                    if (it.containsKey("wrap_js_content")) {
                        // The JSON text is encoded again as a quoted JSON string literal, e.g.
                        // {"id":"1"} becomes "{\"id\":\"1\"}".
                        json = gson.toJson(json)
                    }
                }
                callback.sendScript(json, extras)
            }
        } catch (e: Throwable) {
            // Failures are logged and swallowed, so the page gets no reply.
            val msg = "sendResponseToJS failed: request($request) ,reason(${e.message})"
            LogManager.logger.error("Nimbus_JSBridge", msg, e)
        }
    }

    companion object {
        private val EMPTY_JSON = JSONObject()
    }

}
