/*
 * Handles "share" by picking a URL from the request, opening the share UI for it and replying with
 * success; if neither URL field is given, it replies with an error.
 */
package sg.bigo.stalar.web.jsnative

import androidx.fragment.app.FragmentActivity
import org.json.JSONObject
import sg.bigo.stalar.component.share.ShareLauncher
import sg.bigo.stalar.util.SLog
import sg.bigo.web.jsbridge.core.JsResponder

class ShareMethod(private val activity: FragmentActivity) : BaseNativeMethod() {

    override fun getMethodName(): String = "share"

    override fun handle(map: JSONObject, callback: JsResponder) {
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->start map:$map")
        // "webpageUrl" wins when it is non-empty; otherwise "imageUrl" is used, so a request
        // holding only imageUrl "a.png" shares "a.png".
        val url = map.optString("webpageUrl").takeIf { it.isNotEmpty() } ?: run {
            val url = map.optString("imageUrl")
            url
        }

        // Both keys missing or empty leave an empty string here, which takes the error path.
        if (url.isNullOrEmpty()) {
            callback.resolve(buildErrorReturn("url is empty"))
            return
        }

        val ret = buildSuccessReturn()
        ShareLauncher.show(activity, url)
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->ret:$ret")
        callback.resolve(ret)
    }
}
