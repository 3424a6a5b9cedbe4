/*
 * Handles "openWebView". It reads a URL and optional share and showTitle flags from the request,
 * starts the web view activity with them and replies with success. When no URL is given, it
 * replies with an error instead.
 */
package sg.bigo.stalar.web.jsnative

import androidx.fragment.app.FragmentActivity
import org.json.JSONObject
import sg.bigo.stalar.init.unit.FlutterUnit
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.web.WebViewActivity
import sg.bigo.web.jsbridge.core.JsResponder

class OpenWebViewMethod(private val activity: FragmentActivity) : BaseNativeMethod() {

    override fun getMethodName(): String = "openWebView"

    override fun handle(map: JSONObject, callback: JsResponder) {
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->start map:$map")
        val url = map.optString("url")
        // optString returns an empty string for a missing key, so a request with no "url" takes
        // the error path.
        if (url.isNullOrEmpty()) {
            callback.resolve(buildErrorReturn("url is empty"))
            return
        }
        val share = FlutterUnit.getBoolean(map, "share", null)
        val showTitle = FlutterUnit.getBoolean(map, "showTitle", null)

        // The success reply is built before the activity starts, so its content does not depend on
        // the launch.
        val ret = buildSuccessReturn()
        WebViewActivity.start(activity, url, share, showTitle)
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->ret:$ret")
        callback.resolve(ret)
    }
}
