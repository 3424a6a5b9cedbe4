/*
 * Builds the replies that JS bridge handlers send back: a JSON object holding "code" and
 * "error_msg" plus any extra fields. Success uses code 0 with "success", and an error uses code 1
 * with the given message.
 */
package sg.bigo.stalar.web.jsnative

import org.json.JSONObject
import sg.bigo.web.jsbridge.core.JsBridgeHandler

abstract class BaseNativeMethod : JsBridgeHandler {

    private fun buildReturnData(
        code: Int,
        msg: String,
        data: Map<String, Any?> = emptyMap()
    ): JSONObject {
        val ret = mutableMapOf<String, Any?>()
        ret["code"] = code
        ret["error_msg"] = msg
        // A data map holding "code" or "error_msg" overrides the status keys set above.
        ret.putAll(data)
        return JSONObject(ret)
    }

    protected fun buildErrorReturn(message: String): JSONObject {
        return buildReturnData(1, message)
    }

    protected fun buildSuccessReturn(data: Map<String, Any?> = emptyMap()): JSONObject {
        return buildReturnData(kSuccessCode, kSuccessMsg, data)
    }

    companion object {
        private const val kSuccessCode = 0
        private const val kSuccessMsg = "success"
    }
}
