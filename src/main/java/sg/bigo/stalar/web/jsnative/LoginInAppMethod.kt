/*
 * Handles "loginInApp". If the user is already logged in, it replies at once with the account
 * fields and isAlreadyLogin set to 1. Otherwise it pushes a web page through the native router,
 * reusing the current activity's intent extras, and replies with the account fields afterwards. A
 * short-lived flag drops repeated calls that arrive while a redirect has just started.
 */
package sg.bigo.stalar.web.jsnative

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import org.json.JSONObject
import sg.bigo.common.MainThreadUtils
import sg.bigo.stalar.ActivityResultRegistrar
import sg.bigo.stalar.OnActivityResultListener
import sg.bigo.stalar.accountCookie
import sg.bigo.stalar.accountId
import sg.bigo.stalar.accountOpenId
import sg.bigo.stalar.accountImoUserId
import sg.bigo.stalar.component.account.AccountManager
import sg.bigo.stalar.router.NativeRouter
import sg.bigo.stalar.util.SLog
import sg.bigo.web.jsbridge.core.JsResponder

class LoginInAppMethod(private val activity: FragmentActivity) : BaseNativeMethod() {

    /**
     * While this is set, a call for a logged-out user returns without resolving its callback.
     */
    private var redirectPending: Boolean = false

    override fun getMethodName(): String = "loginInApp"

    /**
     * Collects the account fields used in every reply of this method. A null open ID or imo user
     * ID becomes an empty string, and loginStatus is 1 or 0.
     */
    private fun buildLoginParams(): MutableMap<String, Any?> {
        return mutableMapOf<String, Any?>().apply {
            this["stalarUid"] = accountId
            this["stalarCookie"] = accountCookie
            this["ecOpenId"] = accountOpenId ?: ""
            this["loginStatus"] = if (AccountManager.isLoggedIn()) 1 else 0
            this["imoUid"] = accountImoUserId ?: ""
        }
    }

    override fun handle(map: JSONObject, callback: JsResponder) {
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->start map:$map")
        if (AccountManager.isLoggedIn()) {
            val data = buildLoginParams()
            data["isAlreadyLogin"] = 1
            val ret =
                buildSuccessReturn(data)
            SLog.debug("JSNativeMethod", "$methodName handleMethodCall->ret code:${ret.optInt("code")}")
            callback.resolve(ret)
            return
        }
        if (redirectPending) return
        redirectPending = true

        // Clears the flag on the main thread after 300 ms, so a later call can redirect again.
        MainThreadUtils.postDelayed({ redirectPending = false }, 300L)
        // 之前init传入的参数(比如share=true/false等)
        val loginUrl = activity.intent.getStringExtra("extra_url") ?: ""
        // Both flags default to true when the extra is absent and are passed on as "1" or "0";
        // loginMode is always "0".
        val shareParam = if (activity.intent.getBooleanExtra(EXTRA_SHARE, true)) "1" else "0"
        val showTitleParam = if (activity.intent.getBooleanExtra(EXTRA_SHOW_TITLE, true)) "1" else "0"

        val params = hashMapOf(
            KEY_URL to loginUrl,
            KEY_SHARE to shareParam,
            KEY_LOGIN_MODE to "0",
            KEY_SHOW_TITLE to showTitleParam
        )
        NativeRouter.instance.pushFlutterPage("native://page/web_page", params)
        // With a registrar, the reply waits for the next activity result; without one, it is sent
        // immediately, before any login on the pushed page can finish.
        if (activity is ActivityResultRegistrar) {
            activity.addActivityResultListener(object :
                OnActivityResultListener {
                // Resolves with whatever account state exists when any result arrives, ignoring
                // requestCode, resultCode and data, and returns true.
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                    val params = buildLoginParams()
                    val ret =
                        buildSuccessReturn(params)
                    SLog.debug("JSNativeMethod", "$methodName handleMethodCall onResult->ret code:${ret.optInt("code")}")
                    callback.resolve(ret)
                    return true
                }
            })
        } else {
            val data =
                buildSuccessReturn(buildLoginParams())
            SLog.debug("JSNativeMethod", "$methodName handleMethodCall->ret code:${data.optInt("code")}")
            callback.resolve(data)
        }
    }

    companion object {
        private const val EXTRA_SHARE = "share"
        private const val EXTRA_SHOW_TITLE = "showTitle"
        private const val KEY_URL = "url"
        private const val KEY_SHARE = "share"
        private const val KEY_LOGIN_MODE = "loginMode"
        private const val KEY_SHOW_TITLE = "showTitle"
    }
}
