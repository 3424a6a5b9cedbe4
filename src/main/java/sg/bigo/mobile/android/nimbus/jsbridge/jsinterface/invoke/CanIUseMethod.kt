/*
 * Resolves the "caniuse" bridge call with a "methods" array holding each name that the
 * constructor's supplier returns.
 */
package sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.invoke

import org.json.JSONArray
import org.json.JSONObject
import sg.bigo.mobile.android.nimbus.utils.putSafely
import sg.bigo.web.jsbridge.core.JsBridgeHandler
import sg.bigo.web.jsbridge.core.JsResponder

class CanIUseMethod(
    private val methodsBuilder: () -> Collection<String>,
) : JsBridgeHandler {
    override fun getMethodName(): String = "caniuse"

    override fun handle(params: JSONObject, callback: JsResponder) {
        val jsonObject = JSONObject()
        val jsonArray = JSONArray()

        // The supplier is invoked on every call, so the reply reflects its current result, and an
        // empty collection gives an empty array.
        for (item in methodsBuilder.invoke()) {
            jsonArray.put(item)
        }
        jsonObject.putSafely("methods", jsonArray)
        callback.resolve(jsonObject)
    }

}
