/*
 * Handles "showToast" by showing the request's "text" as a toast and replying with success, or
 * with an error when the text is missing or empty.
 */
package sg.bigo.stalar.web.jsnative

import android.app.Activity
import org.json.JSONObject
import sg.bigo.common.ToastUtils
import sg.bigo.stalar.util.SLog
import sg.bigo.web.jsbridge.core.JsResponder

class ShowToastMethod(activity: Activity) : BaseNativeMethod() {

    override fun getMethodName(): String = "showToast"

    override fun handle(map: JSONObject, callback: JsResponder) {
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->start map:$map")
        // A missing key yields "" from optString, which takeIf turns into null, so both cases
        // reach the error branch.
        val text = map.optString("text").takeIf { it.isNotEmpty() }

        if (text.isNullOrEmpty()) {
            callback.resolve(buildErrorReturn("text is empty"))
            return
        }

        ToastUtils.show(text)
        val ret = buildSuccessReturn()
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->ret:$ret")
        callback.resolve(ret)
    }
}
