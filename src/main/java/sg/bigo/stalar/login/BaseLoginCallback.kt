/*
 * Turns the HTTP reply of a third-party login into either a LoginResult or a call to the subclass.
 * Every failure path logs, reports a login event with success false, and hands an Error to the
 * LoginResultCallback. The one success path reports success and calls onLoginSuccess instead, and
 * does not call the callback itself. The checks run in a fixed order: missing res, then uid 0,
 * then a null cookie.
 */
package sg.bigo.stalar.login

import sg.bigo.httplogin.x.HttpCallback
import sg.bigo.httplogin.proto.PCS_ThirdPartyLoginGettingExtrasRes
import sg.bigo.stalar.util.SLog

abstract class BaseLoginCallback(val loginType: Int,
                                 private val callback: LoginResultCallback)
    : HttpCallback<PCS_ThirdPartyLoginGettingExtrasRes>() {
    /**
     * Handles a transport or server error. The HTTP code is passed on with throwable.toString() as
     * the message, and bodyString reaches only the log.
     */
    override fun onError(code: Int, bodyString: String?, throwable: Throwable) {
        SLog.assertLog("log-login", "login error! loginType=$loginType, code=$code bodyString=$bodyString throwable=$throwable")
        LoginManager.reportLoginEvent(1,
                success = false,
                loginType = loginType,
                errorCode = code,
                errorMsg = throwable.toString())
        callback.onResult(LoginResult.Error(code, throwable.toString()))
    }

    override fun onSuccess(res: PCS_ThirdPartyLoginGettingExtrasRes, bodyString: String) {
        val resInfo = res.res
        if (resInfo != null) {
            // uid is checked before the cookie, so a reply with uid 0 and no cookie reports
            // -11000, not -11002.
            if (resInfo.uid == 0L) {
                // no user
                SLog.assertLog("log-login", "loginType=$loginType uid=0! bodyString=$bodyString res=$resInfo")
                // The report's message uses bodyString with every occurrence of the cookie
                // replaced by ***, or the raw bodyString if the cookie is null or empty. It shows
                // res.cookie only as null or ***.
                LoginManager.reportLoginEvent(1,
                        success = false,
                        loginType = loginType,
                        errorCode = -11000,
                        errorMsg = "uid=0. bodyString=${resInfo.cookie.let { if (it.isNullOrEmpty()) bodyString else bodyString.replace(it, "***") }} res.openId=${resInfo.openid}, res.uid=${resInfo.uid}, res.userData=${resInfo.userData}, res.errInfo=${resInfo.errInfo}, res.cookie=${if (resInfo.cookie == null) "null" else "***"}, res.nextStep=${resInfo.nextStep}")
                callback.onResult(LoginResult.Error(-11000, "uid=0."))
                return
            }
            val cookie = resInfo.cookie
            if (cookie == null) {
                //null cookie
                SLog.assertLog("log-login", "imoLogin error! bodyString=$bodyString, cookie is null, loginRes=$res")
                LoginManager.reportLoginEvent(1,
                        success = false,
                        loginType = loginType,
                        errorCode = -11002,
                        errorMsg = "cookie is null.")
                callback.onResult(LoginResult.Error(-11002, "cookie is null."))
            } else {
                LoginManager.reportLoginEvent(1,
                        success = true,
                        loginType = loginType,
                        errorCode = 0,
                        errorMsg = "login success.")
                // uid is passed as its decimal string, so 12345L becomes "12345".
                // callback.onResult is not called on this path.
                onLoginSuccess(resInfo.uid.toString(), resInfo.openid, cookie, resInfo.userData)
            }
        } else {
            SLog.assertLog("log-login", "thirdLogin error! res=$res")
            // errorCode 0 is the same code the success report uses, so only success = false marks
            // this as a failure.
            LoginManager.reportLoginEvent(1,
                    success = false,
                    loginType = loginType,
                    errorCode = 0,
                    errorMsg = "$res")
            callback.onResult(LoginResult.Error(0, res.toString()))
        }
    }

    /**
     * Receives a non-zero uid as a string and a non-null cookie; openId and userData may be null.
     */
    abstract fun onLoginSuccess(uid: String, openId: String?, cookie: String, userData: String?)
}
