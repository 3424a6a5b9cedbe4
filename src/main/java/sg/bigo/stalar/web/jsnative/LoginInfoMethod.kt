/*
 * Answers "getLoginInfo" with the current account's UID, cookie, open ID and imo user ID, plus a 1
 * or 0 login status, always as a success reply.
 */
package sg.bigo.stalar.web.jsnative

import org.json.JSONObject
import sg.bigo.stalar.accountCookie
import sg.bigo.stalar.accountId
import sg.bigo.stalar.accountOpenId
import sg.bigo.stalar.accountImoUserId
import sg.bigo.stalar.component.account.AccountManager
import sg.bigo.stalar.util.SLog
import sg.bigo.web.jsbridge.core.JsResponder

class LoginInfoMethod : BaseNativeMethod() {

    override fun getMethodName(): String = "getLoginInfo"

    override fun handle(map: JSONObject, callback: JsResponder) {
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->start map:$map")
        val data = mutableMapOf<String, Any?>()
        data["stalarUid"] = accountId
        data["stalarCookie"] = accountCookie
        data["ecOpenId"] = accountOpenId ?: ""
        // Sends 1 when logged in and 0 otherwise; missing open and imo IDs around this line are
        // sent as empty strings rather than null.
        data["loginStatus"] = if (AccountManager.isLoggedIn()) 1 else 0
        data["imoUid"] = accountImoUserId ?: ""

        val ret =
            buildSuccessReturn(data)

        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->ret code:${ret.optInt("code")}")
        callback.resolve(ret)
    }
}
