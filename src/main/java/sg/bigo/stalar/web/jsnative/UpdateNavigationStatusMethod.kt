/*
 * Handles "updateNavigationStatus" by passing a "show" flag to the host listener and replying with
 * success.
 */
package sg.bigo.stalar.web.jsnative

import org.json.JSONObject
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.web.StateListener
import sg.bigo.web.jsbridge.core.JsResponder

class UpdateNavigationStatusMethod(private val host: StateListener) : BaseNativeMethod() {

    override fun getMethodName(): String = "updateNavigationStatus"

    override fun handle(map: JSONObject, callback: JsResponder) {
        try {
            SLog.debug("JSNativeMethod", "$methodName handleMethodCall->start map:$map")
            // Defaults to true, so a request without "show" reports the bar as shown.
            val show = map.optBoolean("show", true)
            host.onNavigationBarShownChanged(show)

            val ret = buildSuccessReturn()
            SLog.debug("JSNativeMethod", "$methodName handleMethodCall->ret:$ret")
            callback.resolve(ret)
        } catch (e: Exception) {
            SLog.assertLog("webview", "JSUpdateNavigationStatus error. $e")
        }

    }
}
