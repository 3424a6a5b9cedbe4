/*
 * Lets page script write plain text to the system clipboard, or read it back, through the
 * "Clipboard" bridge call. handle dispatches on the "mode" parameter to writeText or readText.
 * Each path ends by resolving or rejecting the callback once.
 */
package sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.invoke

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import org.json.JSONObject
import sg.bigo.common.AppContext
import sg.bigo.mobile.android.nimbus.utils.putSafely
import sg.bigo.mobile.android.nimbus.utils.LogManager
import sg.bigo.web.jsbridge.core.BridgeResponse
import sg.bigo.web.jsbridge.core.JsBridgeHandler
import sg.bigo.web.jsbridge.core.JsResponder

class ClipboardMethod : JsBridgeHandler {

    companion object {
        private const val TAG = "Nimbus_JSNativeClipboard"
    }

    override fun getMethodName(): String = "Clipboard"

    override fun handle(params: JSONObject, callback: JsResponder) {
        // A missing mode becomes "", which falls to the else branch and is rejected with code -1.
        val mode = params.optString("mode", "")
        when (mode) {
            "writeText" -> {
                val textValue = params.optString("textValue", "")
                writeText(textValue, callback)
            }

            "readText" -> readText(callback)
            else -> {
                LogManager.logger.warn(TAG, "nonsupport mode: $mode", null)
                callback.reject(BridgeResponse(-1, "invalid mode"))
            }
        }
    }

    private fun writeText(text: String, callback: JsResponder) {
        // A missing textValue and an explicitly empty one both arrive here as "" and are rejected
        // with code -2 before the clipboard is touched.
        if (text.isEmpty()) {
            callback.reject(BridgeResponse(-2, "no text"))
            LogManager.logger.warn(TAG, "writeTextToClipboard return fot text null", null)
            return
        }
        val clipboard = AppContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        if (clipboard == null) {
            callback.reject(BridgeResponse(-2, "can not get ClipboardManager"))
            return
        }
        // The clip label is fixed, and only the text comes from the caller; it replaces the
        // current primary clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", text))
        callback.resolve(JSONObject())
    }

    private fun readText(callback: JsResponder) {
        val clipboard = AppContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        if (clipboard == null) {
            callback.reject(BridgeResponse(-2, "could not get CM"))
            return
        }
        var res = ""
        val clip = clipboard.getPrimaryClip()
        // Only the first item is read. An empty clipboard, or an item without text, resolves with
        // textValue "" rather than rejecting.
        if (clip != null && clip.itemCount > 0) {
            val item = clip.getItemAt(0)
            res = item.text?.toString() ?: ""
        }
        val jsonObject = JSONObject()
        jsonObject.putSafely("textValue", res)
        callback.resolve(jsonObject)
    }
}
