/*
 * Parses a page message into method name, callback id and params, and derives the request type
 * from flags in params. Parsing never throws: empty or malformed input gives a request with empty
 * name and id, which isValid rejects.
 */
package sg.bigo.mobile.android.nimbus.jsbridge

import org.json.JSONObject
import sg.bigo.common.AppContext
import sg.bigo.mobile.android.nimbus.utils.LogManager

/**
 * JS 发起请求的实体类
 */
class JSRequest private constructor(
    val methodName: String,
    val callbackId: String,
    val params: JSONObject
) {

    /**
     * addEventListener is checked first, so params
     * {"addEventListener":true,"removeEventListener":true} give TYPE_ADD_LISTENER.
     */
    val type: Int = when {
        params.optBoolean("addEventListener", false) -> TYPE_ADD_LISTENER
        params.optBoolean("removeEventListener", false) -> TYPE_REMOVE_LISTENER
        else -> TYPE_JS_CALL_NATIVE_METHOD
    }

    override fun toString(): String {
        return "JSRequest(type=$type, methodName='$methodName', callbackId='$callbackId', params=$params)"
    }

    /**
     * Both fields are needed, since an empty id leaves no way to send a reply.
     */
    fun isValid(): Boolean {
        return methodName.isNotEmpty() && callbackId.isNotEmpty()
    }

    fun getParamsString(): String {
        return try {
            params.toString() ?: ""
        } catch (t: Throwable) {
            // The stack trace is printed only when AppContext.isEnabled() returns false.
            if (!AppContext.isEnabled()) {
                t.printStackTrace()
            }
            ""
        }
    }

    companion object {
        /**
         * 用于网页调用 native
         */
        const val TYPE_JS_CALL_NATIVE_METHOD = 1

        /**
         * 用于注册监听 native
         */
        const val TYPE_ADD_LISTENER = 2

        /**
         * 用于移除监听 native
         */
        const val TYPE_REMOVE_LISTENER = 3

        fun parse(json: String): JSRequest {
            try {
                if (json.isEmpty()) {
                    return JSRequest("", "", JSONObject())
                }
                val jsonObject = JSONObject(json)
                val methodName = jsonObject.optString("method", "")
                val callbackId = jsonObject.optString("id", "")
                val paramObj = jsonObject.opt("params")
                // Missing params give {}; a non-object value is parsed from its string form, so
                // the string "{\"a\":1}" becomes an object while an array or number throws and
                // ends in the catch below.
                val params = paramObj as? JSONObject ?: JSONObject(paramObj?.toString() ?: "{}")
                // Only logged; the request is still returned and isValid rejects it later.
                if (methodName.isEmpty() || callbackId.isEmpty()) {
                    LogManager.logger.error("Nimbus_JSRequest", "methodName and callbackId can not be empty.", null)
                }
                return JSRequest(methodName, callbackId, params)
            } catch (t: Throwable) {
                LogManager.logger.error("Nimbus_JSRequest", "parse JSRequest from json($json) failed: ${t.message}", null)
                return JSRequest("", "", JSONObject())
            }

        }
    }

}
