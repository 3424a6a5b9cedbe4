package sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.invoke

import org.json.JSONObject
import sg.bigo.mobile.android.nimbus.utils.JsonUtils
import sg.bigo.web.jsbridge.core.JsBridgeHandler
import sg.bigo.web.jsbridge.core.JsResponder

class SdkVersionMethod : JsBridgeHandler {

    override val methodName: String
        get() = "sdkVersion"

    override fun handle(params: JSONObject, callback: JsResponder) {
        val jsonObject = JSONObject()
        JsonUtils.putSafely(jsonObject, "value", "1.0.0")
        callback.resolve(jsonObject)
    }
}
