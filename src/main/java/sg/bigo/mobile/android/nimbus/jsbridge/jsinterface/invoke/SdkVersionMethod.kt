/*
 * Resolves the "sdkVersion" bridge call with a fixed version string under "value", ignoring any
 * parameters.
 */
package sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.invoke

import org.json.JSONObject
import sg.bigo.mobile.android.nimbus.utils.putSafely
import sg.bigo.web.jsbridge.core.JsBridgeHandler
import sg.bigo.web.jsbridge.core.JsResponder

class SdkVersionMethod : JsBridgeHandler {

    override fun getMethodName(): String = "sdkVersion"

    override fun handle(params: JSONObject, callback: JsResponder) {
        val jsonObject = JSONObject()
        // The value is a literal, so it changes only when this line is edited.
        jsonObject.putSafely("value", "1.0.0")
        callback.resolve(jsonObject)
    }
}
