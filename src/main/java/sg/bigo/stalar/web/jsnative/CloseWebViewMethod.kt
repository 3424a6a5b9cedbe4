/*
 * Handles the "closeWebView" bridge call by finishing the host activity and replying with an empty
 * success result.
 */
package sg.bigo.stalar.web.jsnative

import androidx.fragment.app.FragmentActivity
import org.json.JSONObject
import sg.bigo.stalar.util.SLog
import sg.bigo.web.jsbridge.core.JsResponder

class CloseWebViewMethod(private val activity: FragmentActivity) : BaseNativeMethod() {

    override fun getMethodName(): String = "closeWebView"

    override fun handle(map: JSONObject, callback: JsResponder) {
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->start map:$map")
        val ret = buildSuccessReturn()
        // Finishing is skipped when the activity is already finishing or destroyed, but the caller
        // still gets success.
        if (!activity.isDestroyed && !activity.isFinishing) {
            activity.finish()
        }
        callback.resolve(ret)
    }
}
