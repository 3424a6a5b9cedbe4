/*
 * Builds the reply sent back for a bridge call from a numeric code, an optional message and an
 * optional string map. The companion factories cover fixed codes 101, 102 and 103 and the wrapping
 * of any thrown exception.
 */
package sg.bigo.web.jsbridge.core

import org.json.JSONObject

class BridgeResponse @JvmOverloads constructor(val code: Int, private val message: String? = null, private val data: Map<String, String>? = null) {

    companion object {
        fun methodNotFound(method: String): BridgeResponse = BridgeResponse(102, "no method: $method")

        fun cancelled(): BridgeResponse = BridgeResponse(101)

        fun urlNotAllowed(url: String): BridgeResponse = BridgeResponse(103, "url not in white list: $url")

        fun fromException(exception: Throwable, code : Int = 0): BridgeResponse {
            // An exception with no message falls back to its class's simple name, so the message
            // is never null here.
            val message = exception.message ?: exception.javaClass.simpleName
            return BridgeResponse(code, message)

        }
    }

    fun toJson(): JSONObject {
        return JSONObject().let {
            try {
                it.put("code", code)
                it.put("message", message ?: "null")
                if (this.data != null && this.data.isNotEmpty()) {
                    // The data map goes in as a JSON string rather than a nested object, and a
                    // null or empty map leaves the key out. A null message is written as the text
                    // "null".
                    it.put("data", JSONObject(data).toString())
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            it
        }
    }
}
