/*
 * Serves login requests arriving through the LoginBridge2 contract by turning each one into a
 * LoginManager, LoginApi or third-party sign-in call and adapting the outcome back to a
 * HostCallback. Most results pass through small callback classes that post to the main thread,
 * turn a null isNew into false and map LoginResult.Success or Error onto success or onError.
 * verifyLogin chooses between reusing the cached account and starting a guest login. For cached
 * guests it starts a cookie renewal when the last successful renewal is more than 24 hours away.
 * Shared state lives outside the class: the account values, the cached profile and renewal time in
 * UserPrefs, and AccountManager, which the renewal path updates.
 */
package sg.bigo.stalar.bridge

import android.text.TextUtils
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import kotlin.math.abs
import sg.bigo.common.AppContext
import sg.bigo.common.MainThreadUtils
import sg.bigo.core.task.AppExecutors
import sg.bigo.core.task.TaskType
import sg.bigo.httplogin.LoginApi
import sg.bigo.httplogin.x.HttpCallback
import sg.bigo.httplogin.consts.BusinessType
import sg.bigo.httplogin.consts.ClientLanguage
import sg.bigo.httplogin.proto.PCS_GetPinCodeRes
import sg.bigo.httplogin.proto.PCS_RenewCookieRes
import sg.bigo.sdk.antisdk.AntiSdkClient
import sg.bigo.stalar.accountCookie
import sg.bigo.stalar.accountId
import sg.bigo.stalar.accountIdAsLong
import sg.bigo.stalar.accountOpenId
import sg.bigo.stalar.accountImoUserId
import sg.bigo.stalar.bridge2.AppleLoginReq
import sg.bigo.stalar.bridge2.CheckLoginReq
import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.EmailLoginReq
import sg.bigo.stalar.bridge2.FaceBookLoginReq
import sg.bigo.stalar.bridge2.ForgetPasswordLoginReq
import sg.bigo.stalar.bridge2.GetEmailPinCodeReq
import sg.bigo.stalar.bridge2.GetPinCodeReq
import sg.bigo.stalar.bridge2.GetPinCodeRes
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.ImoLoginReq
import sg.bigo.stalar.bridge2.LoginBridge as LoginBridge2
import sg.bigo.stalar.bridge2.LoginRes
import sg.bigo.stalar.bridge2.PinCodeLoginReq
import sg.bigo.stalar.bridge2.ResetPasswordReq
import sg.bigo.stalar.bridge2.UserData as UserData2
import sg.bigo.stalar.bridge2.UserInfo
import sg.bigo.stalar.bridge2.UserInfoJsonReq
import sg.bigo.stalar.bridge2.GoogleLoginReq
import sg.bigo.stalar.component.account.AccountManager
import sg.bigo.stalar.component.account.Cookie
import sg.bigo.stalar.component.account.UserData
import sg.bigo.stalar.component.sp.UserPrefs
import sg.bigo.stalar.http.RequestMonitor
import sg.bigo.stalar.init.unit.LoginUnit
import sg.bigo.stalar.login.LoginManager
import sg.bigo.stalar.login.LoginResult
import sg.bigo.stalar.login.LoginResultCallback
import sg.bigo.stalar.login2.LoginCallback
import sg.bigo.stalar.report.HomeLoadReporter
import sg.bigo.stalar.reporter.LoginFlowReporter
import sg.bigo.stalar.reporter.TimeMark
import sg.bigo.stalar.thirdparty.facebook.FacebookLogin
import sg.bigo.stalar.thirdparty.google.GoogleLogin
import sg.bigo.stalar.thirdparty.imo.ImoLogin
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.location.LocationUtils
import app.settings.SettingsManager

/**
 * Three overrides, appleLogin, getUserData and updateUserInfo, reply before returning; the others
 * hand the callback, wrapped or as is, to another component or task that answers through it.
 */
class LoginBridge : LoginBridge2() {

    companion object {
        /**
         * Shared log tag; the nested callback classes use it too, since a companion constant is
         * visible to them.
         */
        private const val TAG = "log-login"
    }

    /**
     * @param timeMark 登录流程计时，为空时不上报耗时
     * @param callback 登录回调
     * @return true, cached guest user was used; false, will initiate a new guest login.
     */
    fun verifyLogin(timeMark: TimeMark? = null, callback: LoginResultCallback? = null): Boolean {
        // The cached profile decides the fast path. It must exist and have a non-empty uid equal
        // to the current non-empty accountId; any mismatch, such as a profile left by a different
        // account, falls through to a fresh guest login.
        val cachedUserInfo = UserPrefs.instance.getCachedUserInfo()
        if (!TextUtils.isEmpty(accountId) && cachedUserInfo != null && !TextUtils.isEmpty(cachedUserInfo.uid) && TextUtils.equals(cachedUserInfo.uid, accountId)) {

            // The fast path reports success synchronously from stored account values and the
            // cached profile, before any cookie renewal below, so the caller never waits on the
            // network here.
            callback?.onResult(LoginResult.Success(accountId, accountCookie, accountImoUserId, accountOpenId, false, cachedUserInfo))

            // Only a profile whose userFrom is present and equals 0 counts as a guest; a null
            // userFrom is treated as non-guest and never triggers renewal.
            val isGuest =
                cachedUserInfo.userFrom != null && cachedUserInfo.userFrom.toInt() == 0

            if (isGuest) {
                val currTime = System.currentTimeMillis()
                val lastGuestCookieUpdateTime =
                    UserPrefs.instance.renewGuestCookieTime
                // 24 * 3600 * 1000L is 86,400,000 ms. Because of abs, a stored time in the future
                // also counts: a renewal stamped 25 hours ahead or 25 hours ago gives 90,000,000
                // ms and renews, while 23 hours gives 82,800,000 ms and does not.
                if (abs(currTime - lastGuestCookieUpdateTime) > 24 * 3600 * 1000L) {
                    // Fire-and-forget: the timestamp only advances when RenewCookieTask runs after
                    // a 200 response, so a failed renewal is tried again on the next verifyLogin
                    // call.
                    renewGuestCookie()
                }
            }

            // Home-load reports use 1002 on this cached path and 1003 on the guest-login path
            // below.
            HomeLoadReporter.reportHomeLoad(1002)

            // With a TimeMark, total and stage cost are the same value here; the guest path below
            // makes the same call with false in place of true.
            timeMark?.let {
                val costTime = System.currentTimeMillis() - it.startTime
                LoginFlowReporter.reportLoginState(costTime, costTime, true)
            }
            return true
        }

        HomeLoadReporter.reportHomeLoad(1003)

        timeMark?.let {
            val currTime = System.currentTimeMillis()
            val costTime = currTime - it.startTime
            // stageTime is moved to now before the guest login starts, so ReporterLoginCallback
            // measures the authentication stage apart from the time already spent.
            it.stageTime = currTime
            LoginFlowReporter.reportLoginState(costTime, costTime, false)
            // The reporter wrapper records timing and then forwards to callback, which may be
            // null.
            LoginManager.guestLogin(it, ReporterLoginCallback(it, callback))
        } ?: run {
            // Without a TimeMark no timing is reported, and the caller's callback, possibly null,
            // goes straight to LoginManager.
            LoginManager.guestLogin(null, callback)
        }

        // false means the result arrives later through the callback; checkLogin ignores this
        // value.
        return false
    }

    /**
     * Sends the current account id and cookie for renewal; the response is handled entirely by
     * RenewCookieCallback and nothing flows back to verifyLogin.
     */
    private fun renewGuestCookie() {
        LoginApi.renewCookie(
            accountIdAsLong,
            1,
            accountCookie,
            RenewCookieCallback()
        )
    }

    override fun guestLogin(request: DefaultReq, callback: HostCallback<UserInfo>) {
        SLog.debug(TAG, "nativeGuestLogin")

        // Unlike checkLogin, this always starts a new guest login, with no cache check and no
        // timing.
        LoginManager.guestLogin(callback = GuestLoginCallback(callback))
    }

    override fun checkLogin(request: CheckLoginReq, callback: HostCallback<UserInfo>) {
        SLog.debug(TAG, "nativeCheckLogin")

        // A missing or non-positive startTime disables timing, so verifyLogin makes no
        // LoginFlowReporter calls.
        val startTime = request.startTime ?: 0
        val timeMark = if (startTime > 0) TimeMark(startTime) else null
        // The boolean from verifyLogin is discarded; the host learns the outcome only through
        // CheckLoginCallback, which posts both cached and new results to the main thread.
        verifyLogin(timeMark, CheckLoginCallback(callback))
    }

    override fun getPinCode(request: GetPinCodeReq, callback: HostCallback<GetPinCodeRes>) {
        SLog.debug(TAG, "nativeGetPinCode request:$request")

        // GetPinCodeTask runs on the IO pool and posts its replies back to the main thread, except
        // the phone parse failure, which it reports from the IO thread.
        AppExecutors.get().execute(TaskType.IO, GetPinCodeTask(request, callback))
    }

    override fun pinCodeLogin(request: PinCodeLoginReq, callback: HostCallback<LoginRes>) {
        SLog.debug(TAG, "nativePinCodeLogin")

        // The start event is reported before any request field is checked.
        LoginManager.reportLoginEvent(0, true, 1, 0, "start pin code login.")

        // Missing fields fall back to an empty string or zero instead of failing here, so checking
        // the phone, calling code and pin is left to LoginManager or the server.
        LoginManager.pinCodeLogin(
            request.visitorUid ?: "",
            request.countryCallingCode?.toInt() ?: 0,
            request.phone ?: 0,
            request.pinCode?.toInt() ?: 0,
            PinCodeLoginCallback(callback)
        )
    }

    override fun imoLogin(request: ImoLoginReq, callback: HostCallback<LoginRes>) {
        SLog.debug(TAG, "nativeImoLogin")

        val activity = AppContext.getTopActivity()
        // If the top activity is missing or is not a FragmentActivity, the method returns without
        // reporting an event or calling the callback.
        if (activity is FragmentActivity) {

            LoginManager.reportLoginEvent(0, true, 2, 0, "start imo login.")

            // ImoLoginCallback answers the host only once, whichever imo outcome arrives first.
            ImoLogin.launch(
                activity,
                ImoLoginCallback(
                    request,
                    callback
                )
            )
        }
    }

    override fun googleLogin(request: GoogleLoginReq, callback: HostCallback<LoginRes>) {
        SLog.debug(TAG, "nativeGoogleLogin")

        // A null top activity means neither the start event nor any callback happens.
        AppContext.getTopActivity()?.let {
            LoginManager.reportLoginEvent(0, true, 5, 0, "start google login.")
            GoogleLogin.signIn(it, GoogleLoginCallback(request, callback))
        }
    }

    /**
     * Shared by facebookLogin and FacebookRetryTask; retry says whether a failing attempt may
     * schedule one more.
     */
    private fun loginFacebook(
        request: FaceBookLoginReq,
        callback: HostCallback<LoginRes>,
        retry: Boolean
    ) {
        val activity = AppContext.getTopActivity()
        // Without a top activity nothing is launched and the host callback is not called, which
        // also holds for the delayed retry.
        if (activity != null) {
            FacebookLogin.login(
                activity,
                FacebookLoginCallback(
                    request,
                    callback,
                    retry
                )
            )
        }
    }

    override fun facebookLogin(request: FaceBookLoginReq, callback: HostCallback<LoginRes>) {
        SLog.debug(TAG, "nativeFacebookLogin")

        LoginManager.reportLoginEvent(0, true, 4, 0, "start facebook login.")
        // The first attempt allows one retry; FacebookRetryTask passes false, so a second failure
        // is reported to the host.
        loginFacebook(request, callback, true)
    }

    override fun emailLogin(request: EmailLoginReq, callback: HostCallback<LoginRes>) {
        SLog.debug(TAG, "nativeEmailLogin")

        // visitorUid is passed as is, without the empty-string default the other login calls use;
        // EmailLoginCallback posts the outcome to the main thread.
        LoginManager.loginWithEmail(
            request.visitorUid,
            request.email ?: "",
            request.password ?: "",
            EmailLoginCallback(callback)
        )
    }

    override fun resetPassword(request: ResetPasswordReq, callback: HostCallback<DefaultRes>) {
        SLog.debug(TAG, "nativeResetPassword")

        // The host callback goes to LoginManager unwrapped, so the thread it runs on is decided
        // there, not here; the same holds for the two methods below.
        LoginManager.changePassword(
            request.email ?: "",
            request.password ?: "",
            request.newPassword ?: "",
            callback
        )
    }

    override fun forgetPasswordLogin(
        request: ForgetPasswordLoginReq,
        callback: HostCallback<DefaultRes>
    ) {
        SLog.debug(TAG, "nativeForgetPasswordLogin")

        LoginManager.resetPassword(
            request.visitorUid ?: "",
            request.email ?: "",
            request.pincode ?: "",
            request.newPassword ?: "",
            callback
        )
    }

    override fun emailPincodeLogin(request: GetEmailPinCodeReq, callback: HostCallback<DefaultRes>) {
        SLog.debug(TAG, "nativeEmailPincode")

        LoginManager.sendForgetPasswordPin(request.email ?: "", callback)
    }

    //android端无apple登录逻辑
    override fun appleLogin(request: AppleLoginReq, callback: HostCallback<LoginRes>) {
        SLog.debug(TAG, "nativeAppleLogin")

        // The call fails at once with code 10022 and no sign-in is attempted.
        callback.onError("only iOS", 10022)
    }

    override fun getUserData(request: DefaultReq, callback: HostCallback<UserData2>) {
        SLog.debug(TAG, "nativeGetUserData")

        // Built synchronously from the stored account values; null open and imo ids become empty
        // strings, while accountId and accountCookie pass unchanged.
        val userData = UserData2(
            accountId,
            accountCookie,
            accountOpenId ?: "",
            accountImoUserId ?: ""
        )
        callback.success(userData)
    }

    override fun updateUserInfo(request: UserInfoJsonReq, callback: HostCallback<DefaultRes>) {
        SLog.debug(TAG, "nativeUpdateUserInfo")

        // The country code is read before and after saving, so the settings refresh below happens
        // only when the saved user info changed the resolved country.
        val countryCode = LocationUtils.getLocationCountryCode(AppContext.getContext(), true)

        // A null JSON is saved as an empty string.
        UserPrefs.instance.saveUserInfo(request.userInfoJson ?: "")

        // The host is answered before the country comparison, so a settings refresh never delays
        // or changes the reply.
        callback.success(DefaultRes(0, ""))

        val newCountryCode = LocationUtils.getLocationCountryCode(AppContext.getContext(), true)

        if (!TextUtils.equals(
                countryCode,
                newCountryCode
            )
        ) { //国家发生变化，重新刷新一下应用的配置
            SettingsManager.refreshAsync(true)
        }
    }

    /**
     * Exchanges the sign-in token through LoginManager; every event this class reports uses 5 as
     * the third argument, matching googleLogin's start event.
     */
    class GoogleLoginCallback(
        private val request: GoogleLoginReq,
        private val callback: HostCallback<LoginRes>
    ) : LoginCallback {

        override fun onSuccess(result: sg.bigo.stalar.login2.LoginResult) {
            // A missing token stops the flow with 10021 before LoginManager is called; this reply,
            // like the cancel and error replies below, is given on the thread that invoked this
            // callback, not posted to the main thread.
            if (result.authToken == null) {
                LoginManager.reportLoginEvent(
                    3,
                    false,
                    5,
                    10021,
                    "result.authToken is null."
                )
                callback.onError("google code is null", 10021)
                return
            }

            LoginManager.loginWithGoogle(request.visitorUid ?: "", result.authToken,
                object : LoginResultCallback {
                    override fun onResult(ret: LoginResult) {
                        // Only the server login result is posted to the main thread, with a null
                        // isNew sent as false.
                        MainThreadUtils.runOnUiThread(object : Runnable {
                            override fun run() {
                                when (ret) {
                                    is LoginResult.Success ->
                                        callback.success(
                                            LoginRes(
                                                ret.userInfo,
                                                ret.isNew ?: false
                                            )
                                        )
                                    is LoginResult.Error ->
                                        callback.onError(ret.errorMsg, ret.errorCode)
                                }
                            }
                        })
                    }
                })
        }

        override fun onCancel() {
            SLog.assertLog(TAG, "nativeGoogleLogin cancel")
            LoginManager.reportLoginEvent(
                3,
                false,
                5,
                10024,
                "nativeGoogleLogin cancel"
            )
            // Cancel uses 10024, the same code the Facebook cancel and imo rejected paths use.
            callback.onError("nativeGoogleLogin cancel", 10024)
        }

        override fun onError(errorCode: Int, errorMsg: String) {
            SLog.assertLog(TAG, "nativeGoogleLogin fail, errorCode: $errorCode, errorMsg: $errorMsg")
            LoginManager.reportLoginEvent(
                3,
                false,
                5,
                10021,
                "errCode=$errorCode errMsg=$errorMsg"
            )
            // Every sign-in error maps to 10021, and the original code survives only inside the
            // message text, for example "errCode=7 errMsg=x".
            callback.onError("errCode=$errorCode errMsg=$errorMsg", 10021)
        }
    }

    /**
     * Adapts a LoginResult to a UserInfo reply on the main thread.
     */
    class GuestLoginCallback(private val callback: HostCallback<UserInfo>) : LoginResultCallback {
        override fun onResult(ret: LoginResult) {
            MainThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    when (ret) {
                        is LoginResult.Success -> callback.success(ret.userInfo)
                        is LoginResult.Error -> callback.onError(ret.errorMsg, ret.errorCode)
                    }
                }
            })
        }
    }

    /**
     * Same mapping as GuestLoginCallback; it carries both the cached fast-path result and the
     * guest login started by verifyLogin.
     */
    class CheckLoginCallback(private val callback: HostCallback<UserInfo>) : LoginResultCallback {
        override fun onResult(ret: LoginResult) {
            MainThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    when (ret) {
                        is LoginResult.Success -> callback.success(ret.userInfo)
                        is LoginResult.Error -> callback.onError(ret.errorMsg, ret.errorCode)
                    }
                }
            })
        }
    }

    /**
     * A Runnable so it can be submitted to the IO executor by getPinCode.
     */
    class GetPinCodeTask(
        private val request: GetPinCodeReq,
        private val callback: HostCallback<GetPinCodeRes>
    ) : Runnable {
        override fun run() {
            // The pin request is always sent with no client language.
            val clientLanguage = ClientLanguage.NO_LANG

            // The calling code and number are joined as text and parsed as one Long: 65 and
            // 81234567 give 6581234567. A null part adds the text "null", and a value above
            // Long.MAX_VALUE overflows, so both throw NumberFormatException and end with error
            // 10030.
            val phone = try {
                ("" + request.countryCallingCode + request.phone).toLong()
            } catch (exception: NumberFormatException) {
                SLog.assertLog(
                    TAG,
                    "NumberFormatException, phone=[" + request.phone + "], countryCallingCode=[" + request.countryCallingCode + "]"
                )
                callback.onError(
                    "nativeGetPinCode failed, parse phone number error",
                    10030
                )
                return
            }

            // The monitor brackets only the anti-SDK byte load below; its end is recorded before
            // getPinCode is issued.
            RequestMonitor.instance.onRequestStart(LoginUnit.LOGIN_FRONT_URL + "/get-pin-code")

            val antiBytes = AntiSdkClient.getInstance().loadBytes(
                phone.toString()
            )
            // NO_WRAP keeps the encoded payload on one line; when the SDK returns null an empty
            // string is sent.
            val antiSdk = antiBytes?.let {
                Base64.encodeToString(it, Base64.NO_WRAP)
            } ?: ""

            RequestMonitor.instance.onRequestEnd(LoginUnit.LOGIN_FRONT_URL + "/get-pin-code")

            LoginApi.getPinCode(
                phone,
                BusinessType.Login,
                false,
                clientLanguage,
                antiSdk,
                object : HttpCallback<PCS_GetPinCodeRes>() {
                    // Transport failures are posted to the main thread and forward the throwable's
                    // message with the code from the HTTP layer.
                    override fun onError(code: Int, bodyString: String?, throwable: Throwable) {
                        MainThreadUtils.runOnUiThread(object : Runnable {
                            override fun run() {
                                SLog.assertLog(
                                    TAG,
                                    "nativeGetPinCode error!! code=$code bodyString=$bodyString throwable=$throwable"
                                )

                                callback.onError(throwable.message, code)
                            }
                        })
                    }

                    override fun onSuccess(res: PCS_GetPinCodeRes, bodyString: String) {
                        MainThreadUtils.runOnUiThread(object : Runnable {
                            override fun run() {
                                // Only rescode 200 counts as success, and that 200 is the value
                                // GetPinCodeRes carries; any other rescode becomes the error code
                                // given to the host.
                                if (res.rescode == 200) {
                                    SLog.warn(TAG, "nativeGetPinCode success!!")
                                    callback.success(GetPinCodeRes(res.rescode.toLong()))
                                } else {
                                    SLog.assertLog(
                                        TAG,
                                        "nativeGetPinCode error!! ProtoResult.Success bodyString=$bodyString res=$res"
                                    )
                                    callback.onError(
                                        "nativeGetPinCode failed.",
                                        res.rescode
                                    )
                                }
                            }
                        })
                    }
                }
            )
        }
    }

    /**
     * Maps the pin login result on the main thread, logging each outcome before replying; a null
     * isNew is sent as false.
     */
    class PinCodeLoginCallback(private val callback: HostCallback<LoginRes>) : LoginResultCallback {
        override fun onResult(ret: LoginResult) {
            MainThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    when (ret) {
                        is LoginResult.Success -> {
                            SLog.warn(
                                TAG,
                                "nativePinCodeLogin success!!"
                            )

                            callback.success(
                                LoginRes(
                                    ret.userInfo,
                                    ret.isNew ?: false
                                )
                            )
                        }
                        is LoginResult.Error -> {
                            SLog.assertLog(TAG, "nativePinCodeLogin error!! res=$ret")

                            callback.onError(ret.errorMsg, ret.errorCode)
                        }
                    }
                }
            })
        }
    }

    /**
     * Same mapping as PinCodeLoginCallback, without the logging.
     */
    class EmailLoginCallback(private val callback: HostCallback<LoginRes>) : LoginResultCallback {
        override fun onResult(ret: LoginResult) {
            MainThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    when (ret) {
                        is LoginResult.Success -> callback.success(
                            LoginRes(
                                ret.userInfo,
                                ret.isNew ?: false
                            )
                        )
                        is LoginResult.Error -> callback.onError(ret.errorMsg, ret.errorCode)
                    }
                }
            })
        }
    }

    /**
     * Declared inner so FacebookRetryTask can call the bridge's private loginFacebook; every event
     * it reports uses 4 as the third argument, as facebookLogin does.
     */
    inner class FacebookLoginCallback(
        private val request: FaceBookLoginReq,
        private val callback: HostCallback<LoginRes>,
        private val retryOnError: Boolean
    ) : LoginCallback {
        override fun onSuccess(result: sg.bigo.stalar.login2.LoginResult) {
            // A missing token ends the flow with 10021 before any server call; like the cancel and
            // error paths, this reply is not posted to the main thread.
            if (result.authToken == null) {
                LoginManager.reportLoginEvent(
                    3, false, 4,
                    10021, "facebook token is null"
                )
                callback.onError("facebook token is null", 10021)
                return
            }

            // The token, name, avatar as text and email go to LoginManager; the result returns
            // through FacebookResultCallback.
            LoginManager.loginWithFacebook(
                request.visitorUid ?: "", result.authToken,
                result.name,
                result.avatar?.toString(),
                result.email,
                FacebookResultCallback()
            )
        }

        override fun onCancel() {
            SLog.assertLog(TAG, "nativeFacebookLogin cancel")
            LoginManager.reportLoginEvent(
                3, false, 4,
                10024, "nativeFacebookLogin cancel"
            )
            callback.onError("nativeFacebookLogin cancel", 10024)
        }

        override fun onError(errorCode: Int, errorMsg: String) {
            SLog.assertLog(
                TAG,
                "nativeFacebookLogin fail, errorCode: $errorCode, errorMsg: $errorMsg"
            )

            // 首次遇到30000错误时延迟1秒重试一次
            if (retryOnError && errorCode == 30000) {
                // The retry reuses this request and host callback; no event is reported and the
                // host hears nothing until the retried attempt ends. Two 30000 errors in a row
                // give one delayed retry and then a 10021 reply.
                MainThreadUtils.postDelayed(1000, FacebookRetryTask())
                return
            }
            LoginManager.reportLoginEvent(
                3, false, 4,
                10021, "errCode=$errorCode errMsg=$errorMsg"
            )
            // Every other error, and a 30000 on the retried attempt, maps to 10021, with the
            // original code kept only in the message.
            callback.onError("errCode=$errorCode errMsg=$errorMsg", 10021)
        }

        /**
         * Posts the server result to the main thread through FacebookResultTask.
         */
        inner class FacebookResultCallback : LoginResultCallback {
            override fun onResult(ret: LoginResult) {
                MainThreadUtils.runOnUiThread(FacebookResultTask(ret))
            }

            /**
             * Nested inner twice, so the host callback is reached through the qualified
             * this@FacebookLoginCallback.
             */
            inner class FacebookResultTask(private val result: LoginResult) : Runnable {
                override fun run() {
                    when (result) {
                        is LoginResult.Success -> {
                            this@FacebookLoginCallback.callback.success(
                                LoginRes(
                                    result.userInfo,
                                    result.isNew ?: false
                                )
                            )
                        }
                        is LoginResult.Error -> {
                            this@FacebookLoginCallback.callback.onError(
                                result.errorMsg,
                                result.errorCode
                            )
                        }
                    }
                }
            }
        }

        /**
         * Runs on the main thread after the delay and starts a fresh attempt with retry disabled,
         * capping the flow at two attempts.
         */
        inner class FacebookRetryTask : Runnable {
            override fun run() {
                loginFacebook(request, callback, false)
            }
        }
    }

    /**
     * Handles the renewal started by renewGuestCookie; failures are only logged, so the stored
     * renewal time stays old and the next verifyLogin tries again.
     */
    class RenewCookieCallback : HttpCallback<PCS_RenewCookieRes>() {
        override fun onSuccess(res: PCS_RenewCookieRes, bodyString: String) {
            // Only rescode 200 applies the new cookie, and the account update itself is posted to
            // the main thread.
            if (res.rescode == 200) {
                MainThreadUtils.runOnUiThread(RenewCookieTask(res))
            } else {
                SLog.assertLog(
                    TAG,
                    "renewGuestCookie failed. bodyString=$bodyString res=$res"
                )
            }
        }

        override fun onError(code: Int, bodyString: String?, throwable: Throwable) {
            SLog.assertLog(
                TAG, "renewGuestCookie failed. code=$code bodyString=$bodyString", throwable
            )
        }

        /**
         * Applies a successful renewal on the main thread.
         */
        class RenewCookieTask(private val res: PCS_RenewCookieRes) : Runnable {
            override fun run() {
                // The timestamp is saved first; it is what the 24-hour check in verifyLogin reads
                // next time.
                UserPrefs.instance.renewGuestCookieTime = System.currentTimeMillis()

                // The account keeps the current accountId but gets the new cookie, and the open
                // and imo ids are set empty because renewal is only started for guest profiles.
                val userData = UserData()
                userData.uid = accountId
                userData.cookie = Cookie.from(res.newCookie)
                userData.openId = ""
                userData.imoUserId = ""

                // AccountManager.login receives the rebuilt data, and any change to the stored
                // account values happens there.
                AccountManager.instance.login(userData)
            }
        }
    }

    /**
     * Answers the host at most once: the replied flag lets the first of the five outcome callbacks
     * win, and later ones are logged and dropped, except a late onSuccess, which is dropped
     * without a log.
     */
    class ImoLoginCallback(
        private val request: ImoLoginReq,
        private val callback: HostCallback<LoginRes>
    ) : sg.bigo.stalar.thirdparty.imo.ImoLoginCallback {

        /**
         * Set before any reply and never reset, so one instance serves one login attempt.
         */
        private var replied = false

        override fun onSuccess(code: String, verifyCode: ByteArray) {
            if (replied) {
                return
            }
            replied = true

            // The server exchange uses the code and verifyCode from the imo flow; its result is
            // posted to the main thread with a null isNew sent as false.
            LoginManager.loginWithImo(
                request.visitorUid ?: "",
                code,
                verifyCode,
                object : LoginResultCallback {
                    override fun onResult(ret: LoginResult) {
                        MainThreadUtils.runOnUiThread(object : Runnable {
                            override fun run() {
                                when (ret) {
                                    is LoginResult.Success -> {
                                        callback.success(
                                            LoginRes(
                                                ret.userInfo,
                                                ret.isNew ?: false
                                            )
                                        )
                                    }
                                    is LoginResult.Error -> {
                                        callback.onError(ret.errorMsg, ret.errorCode)
                                    }
                                }
                            }
                        })
                    }
                })
        }

        override fun onNotInstalled() {
            if (replied) {
                SLog.warn(TAG, "nativeImoLogin onImoNotInstalled!! replied!!")
                return
            }
            replied = true

            SLog.warn(TAG, "nativeImoLogin onImoNotInstalled!!")

            // Each failure path reports 2 as the third argument and replies with the code it
            // reports: 10020 here, 10023 for onUnauthorized, 10021 for onError and 10024 for
            // onRejected.
            LoginManager.reportLoginEvent(
                3,
                false,
                2,
                10020,
                "imo not installed."
            )
            callback.onError(
                "nativeImoLogin failed, imo is not installed.",
                10020
            )
        }

        override fun onUnauthorized() {
            if (replied) {
                SLog.warn(TAG, "nativeImoLogin fail, imo not logged in!! replied!!")
                return
            }
            replied = true

            SLog.warn(TAG, "nativeImoLogin fail, imo not logged in!!")

            LoginManager.reportLoginEvent(
                3,
                false,
                2,
                10023,
                "imo not logged in."
            )
            callback.onError(
                "nativeImoLogin failed, imo not logged in.",
                10023
            )
        }

        override fun onError(errorMsg: String) {
            if (replied) {
                SLog.assertLog(
                    TAG,
                    "nativeImoLogin failed, imo sso failed!! replied!! errorMsg=$errorMsg"
                )
                return
            }
            replied = true

            SLog.assertLog(TAG, "nativeImoLogin failed, imo sso failed!! errorMsg=$errorMsg")

            LoginManager.reportLoginEvent(
                3,
                false,
                2,
                10021,
                errorMsg
            )
            // The imo error message reaches the host unchanged, while the Google and Facebook
            // paths build their own message text.
            callback.onError(errorMsg, 10021)
        }

        override fun onRejected() {
            if (replied) {
                SLog.warn(TAG, "nativeImoLogin fail, canceled!! replied!!")
                return
            }
            replied = true

            SLog.warn(TAG, "nativeImoLogin fail, canceled!!")

            LoginManager.reportLoginEvent(
                3,
                false,
                2,
                10024,
                "canceled."
            )
            callback.onError(
                "nativeImoLogin failed, canceled.",
                10024
            )
        }
    }

    /**
     * 上报游客登录结果的耗时，再转发给原回调。
     */
    class ReporterLoginCallback(
        private val timeMark: TimeMark,
        private val callback: LoginResultCallback?
    ) : LoginResultCallback {
        /**
         * Example: startTime 1000, stageTime 1500 set in verifyLogin and a result at 2300 give a
         * cost of 1300 and a stage cost of 800.
         */
        override fun onResult(ret: LoginResult) {
            // Only an Error supplies a code and message; a success reports code 0 and an empty
            // message.
            val result = when (ret) {
                is LoginResult.Error -> ret
                else -> null
            }
            val isSuccess = ret is LoginResult.Success
            val errorCode = result?.errorCode ?: 0
            val errorMsg = result?.errorMsg ?: ""

            val currTime = System.currentTimeMillis()
            val costTime = currTime - timeMark.startTime
            val stageCostTime = currTime - timeMark.stageTime

            LoginFlowReporter.reportAuthResult(
                costTime,
                stageCostTime,
                isSuccess,
                errorCode,
                errorMsg
            )

            // stageTime advances, so any later stage measured on this TimeMark starts at this
            // result.
            timeMark.stageTime = currTime

            // The original callback is forwarded after reporting and may be null, in which case
            // only the report happens.
            callback?.onResult(ret)
        }
    }
}
