/*
 * Handles "controlTitleShareButtonVisibility" by passing the request's "hide" flag to the host
 * listener and replying with success.
 */
package sg.bigo.stalar.web.jsnative

import org.json.JSONObject
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.web.StateListener
import sg.bigo.web.jsbridge.core.JsResponder

class TitleShareButtonMethod(private val host: StateListener) : BaseNativeMethod() {


    override fun getMethodName(): String = "controlTitleShareButtonVisibility"

    override fun handle(map: JSONObject, callback: JsResponder) {
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->start map:$map")
        // optBoolean gives false when "hide" is absent, so a call without it reports the button as
        // not hidden.
        host.onShareButtonHiddenChanged(map.optBoolean("hide"))
        val ret = buildSuccessReturn()
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->ret:$ret")
        callback.resolve(ret)
    }
}
