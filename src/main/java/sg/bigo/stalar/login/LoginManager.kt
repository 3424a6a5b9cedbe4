/*
 * Runs the app's account flows: guest login, phone PIN login, three third-party logins, email
 * password login or registration, and password change and reset. Each public call posts a task to
 * the IO executor. A login task first snapshots the current account, then calls LoginApi and
 * stores the returned uid and cookie through AccountManager.updateUserData. It then hands a field
 * map to postConfirmInfo, which POSTs the map as JSON to user/confirm-info.
 * ConfirmUserInfoCallback finishes the login with AccountManager.login and saved prefs, or reports
 * an error and writes the snapshot back. Guest logins share lock, loggingIn and pendingCallbacks,
 * so only one guest request runs at a time, and reportLoginEvent records each stage.
 */
package sg.bigo.stalar.login

import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import sg.bigo.common.AppContext
import sg.bigo.common.MainThreadUtils
import sg.bigo.core.task.AppExecutors
import sg.bigo.core.task.TaskType
import sg.bigo.httplogin.LoginApi
import sg.bigo.httplogin.x.HttpCallback
import sg.bigo.httplogin.consts.AccountType
import sg.bigo.httplogin.consts.LoginPattern
import sg.bigo.httplogin.consts.PinCodeType
import sg.bigo.httplogin.ext.getJsonMediaType
import sg.bigo.httplogin.proto.PCS_CheckIfRegisteredRes
import sg.bigo.httplogin.proto.PCS_ForgetPasswordLoginRes
import sg.bigo.httplogin.proto.PCS_GetEmailPinCodeRes
import sg.bigo.httplogin.proto.PCS_GetSaltRes
import sg.bigo.httplogin.proto.PCS_GuestLoginRes
import sg.bigo.httplogin.proto.PCS_PasswordLoginRes
import sg.bigo.httplogin.proto.PCS_PasswordRegisterRes
import sg.bigo.httplogin.proto.PCS_PinCodeLoginRes
import sg.bigo.httplogin.proto.PCS_ResetPasswordRes
import sg.bigo.sdk.antisdk.AntiSdkClient
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.getAccountCookie
import sg.bigo.stalar.getAccountId
import sg.bigo.stalar.getAccountOpenId
import sg.bigo.stalar.getAccountImoUserId
import sg.bigo.stalar.getApiHost
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.component.account.AccountManager
import sg.bigo.stalar.component.account.Cookie
import sg.bigo.stalar.component.account.UserData
import sg.bigo.stalar.component.sp.AppPrefs
import sg.bigo.stalar.component.sp.UserPrefs
import sg.bigo.stalar.notify.PostLoginNotifier
import sg.bigo.stalar.http.RequestMonitor
import sg.bigo.stalar.http.bigoHttpClient
import sg.bigo.stalar.init.unit.LoginUnit
import sg.bigo.stalar.report.HomeLoadReporter
import sg.bigo.stalar.reporter.LoginFlowReporter
import sg.bigo.stalar.reporter.TimeMark
import sg.bigo.stalar.statistics.StatManager
import sg.bigo.stalar.statistics.StatReporter
import sg.bigo.stalar.util.GsonUtil
import sg.bigo.stalar.util.NetMonitor
import sg.bigo.stalar.util.encrypt
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.location.LocationUtils

/**
 * Singleton that owns the shared guest-login state. Every public entry point returns at once and
 * leaves its network work to a Runnable on the AppExecutors IO pool. LoginResultCallback results
 * are not moved to the main thread here, while HostCallback results are posted with
 * MainThreadUtils.runOnUiThread.
 */
object LoginManager {

    /**
     * Monitor for loggingIn and pendingCallbacks. Both are read and written only inside
     * synchronized(lock), in guestLogin and GuestLoginCallbackWrapper.onResult.
     */
    private val lock = Any()
    /**
     * Callbacks from guestLogin calls that arrived while another guest login was running.
     * GuestLoginCallbackWrapper passes the running login's result to each of them, then clears the
     * list.
     */
    private val pendingCallbacks = ArrayList<LoginResultCallback>()
    /**
     * Set by the guestLogin call that actually starts a request and reset only when that request's
     * wrapper delivers a result. While it is true, further guestLogin calls just queue their
     * callback.
     */
    private var loggingIn = false

    /**
     * Third-party login for AccountType.IMO, using loginType 2 for reports and the confirm-info
     * userFrom field. The server returns a profile string, which the inner callback parses into
     * nickname and avatar fields.
     */
    private class ImoLoginTask(
            private val code: String,
            private val verifyCode: ByteArray,
            private val visitorUid: String,
            private val callback: LoginResultCallback) : Runnable {

        override fun run() {
            // Account as it was before this login. It travels through postConfirmInfo to
            // ConfirmUserInfoCallback, whose notifyError writes it back with updateUserData if
            // confirm-info fails.
            val lastUser = UserData().apply {
                uid = getAccountId()
                cookie = Cookie.from(getAccountCookie())
                imoUserId = getAccountImoUserId()
                openId = getAccountOpenId()
            }
            // The onRequestStart/onRequestEnd pair only brackets the local loadBytes call under
            // the "third-party-login-getting-extras" path, so RequestMonitor times that step. No
            // HTTP request is made between the two calls.
            RequestMonitor.instance.onRequestStart(LoginUnit.LOGIN_FRONT_URL + "/third-party-login-getting-extras")
            // loadBytes may return null. In that case codeEncrypted stays null and thirdPartyLogin
            // receives null, whereas PinCodeLoginTask and GuestLoginTask fall back to "".
            val codeEncrypted = AntiSdkClient.getInstance().loadBytes(code)?.let {
                Base64.encodeToString(it, Base64.NO_WRAP)
            }
            RequestMonitor.instance.onRequestEnd(LoginUnit.LOGIN_FRONT_URL + "/third-party-login-getting-extras")
            // NO_WRAP keeps the Base64 text on a single line with no trailing newline, so it fits
            // in one request field.
            val verifyCodeEncoded = Base64.encodeToString(verifyCode, Base64.NO_WRAP)
            // The third argument is null here, the slot where FacebookLoginTask passes its token.
            // This task fills the following two slots with code and verifyCodeEncoded instead.
            LoginApi.instance.thirdPartyLogin(AccountType.IMO,
                LoginPattern.THIRD_NO_FORCE_BIND_PHONE, null, code, verifyCodeEncoded,
                codeEncrypted,
                ImoLoginCallback(lastUser, 2, callback))
        }

        /**
         * An inner class, so it can read visitorUid from the enclosing task. Only the success path
         * is overridden here; failures are left to BaseLoginCallback with the same loginType and
         * callback.
         */
        private inner class ImoLoginCallback(
                private val lastUser: UserData,
                loginType: Int, callback: LoginResultCallback)
            : BaseLoginCallback(loginType, callback) {

            override fun onLoginSuccess(uid: String, openId: String?,
                                        cookie: String, profile: String?) {
                // Stores the new uid, cookie and openId before confirm-info runs. imoUserId is not
                // set here; ConfirmUserInfoCallback fills it from the confirm-info response.
                val userData = UserData().apply {
                    this.uid = uid
                    this.cookie = Cookie.from(cookie)
                    this.openId = openId
                }
                AccountManager.instance.updateUserData(userData)
                // profile comes straight from the login response. If GsonUtil yields null, the
                // safe calls below put null for nickName and avatarUrl instead of failing.
                val profileData = GsonUtil.fromJson(profile, ThirdPartyProfile::class.java)
                val map = HashMap<String, Any?>().apply {
                    put("uid", uid)
                    // When visitorUid is empty, the key is left out of the JSON entirely rather
                    // than sent as null or "".
                    if (!TextUtils.isEmpty(visitorUid)) {
                        put("visitorUid", visitorUid)
                    }
                    put("nickName", profileData?.displayName)
                    val icon = profileData?.icon
                    put("avatarUrl", if (TextUtils.isEmpty(icon)) {
                        icon
                    } else {
                        if (Uri.parse(icon).queryParameterNames.isEmpty()) {
                            "$icon?fill=1&size_type=small"
                        } else {
                            "$icon&fill=1&size_type=small"
                        }
                    })
                    // Country code and language come from the device, not from the login response.
                    // Every login flow in this object sends these same two fields.
                    put("countryCode", LocationUtils.getLocationCountryCode(AppContext.getContext(), true))
                    put("userLang", LocationUtils.getDefaultLanguageCode())
                    // userFrom repeats loginType, which is 2 for this flow. The same value is
                    // passed to postConfirmInfo as its first argument, so reports and the server
                    // see the same type.
                    put("userFrom", loginType)
                }
                // countryCode 0 and phone 0 fail the loginType 1 check in ConfirmUserInfoCallback,
                // so a successful third-party login clears the saved phone prefs.
                postConfirmInfo(loginType, map, uid, cookie, openId,
                    0, 0L, lastUser, callback)
            }
        }
    }

    /**
     * Third-party login for AccountType.Facebook, using loginType 4. The nickname, avatar and
     * email the caller passes are sent as given, and the server's profile string is not read.
     */
    private class FacebookLoginTask(
            private val token: String,
            private val visitorUid: String,
            private val nickName: String?,
            private val avatarUrl: String?,
            private val email: String?,
            private val callback: LoginResultCallback) : Runnable {

        /**
         * Pre-login snapshot, restored by notifyError if confirm-info fails.
         */
        override fun run() {
            val lastUser = UserData().apply {
                uid = getAccountId()
                cookie = Cookie.from(getAccountCookie())
                imoUserId = getAccountImoUserId()
                openId = getAccountOpenId()
            }
            RequestMonitor.instance.onRequestStart(LoginUnit.LOGIN_FRONT_URL + "/third-party-login-getting-extras")
            // The access token itself is what goes to loadBytes here. A null result leaves
            // codeEncrypted null.
            val codeEncrypted = AntiSdkClient.getInstance().loadBytes(token)?.let {
                Base64.encodeToString(it, Base64.NO_WRAP)
            }
            RequestMonitor.instance.onRequestEnd(LoginUnit.LOGIN_FRONT_URL + "/third-party-login-getting-extras")
            // The token goes in the third argument and both code slots are null, the reverse of
            // ImoLoginTask.
            LoginApi.instance.thirdPartyLogin(AccountType.Facebook,
                LoginPattern.THIRD_NO_FORCE_BIND_PHONE, token, null, null,
                codeEncrypted, FacebookLoginCallback(lastUser, 4, callback))
        }

        private inner class FacebookLoginCallback(
                private val lastUser: UserData,
                loginType: Int,
                callback: LoginResultCallback) : BaseLoginCallback(loginType, callback) {

            override fun onLoginSuccess(uid: String, openId: String?,
                                        cookie: String, profile: String?) {
                val userData = UserData().apply {
                    this.uid = uid
                    this.cookie = Cookie.from(cookie)
                    this.openId = openId
                }
                AccountManager.instance.updateUserData(userData)
                // The profile parameter is ignored. nickName, avatarUrl and email are the caller's
                // values, and each may be null.
                val map = HashMap<String, Any?>().apply {
                    put("uid", uid)
                    if (!TextUtils.isEmpty(visitorUid)) {
                        put("visitorUid", visitorUid)
                    }
                    put("nickName", nickName)
                    put("avatarUrl", avatarUrl)
                    put("email", email)
                    put("countryCode", LocationUtils.getLocationCountryCode(AppContext.getContext(), true))
                    put("userLang", LocationUtils.getDefaultLanguageCode())
                    put("userFrom", loginType)
                }
                postConfirmInfo(loginType, map, uid, cookie, openId,
                    0, 0L, lastUser, callback)
            }
        }
    }

    /**
     * Third-party login for AccountType.Google, using loginType 5. The server profile is parsed as
     * AccountProfile to fill name, picture and email.
     */
    private class GoogleLoginTask(
            private val code: String,
            private val visitorUid: String,
            private val callback: LoginResultCallback) : Runnable {

        override fun run() {
            // This is the account as it was before this login. It is restored if
            // confirm-info fails.
            val lastUser = UserData().apply {
                uid = getAccountId()
                cookie = Cookie.from(getAccountCookie())
                imoUserId = getAccountImoUserId()
                openId = getAccountOpenId()
            }
            RequestMonitor.instance.onRequestStart(LoginUnit.LOGIN_FRONT_URL + "/third-party-login-getting-extras")
            val codeEncrypted = AntiSdkClient.getInstance().loadBytes(code)?.let {
                Base64.encodeToString(it, Base64.NO_WRAP)
            }
            RequestMonitor.instance.onRequestEnd(LoginUnit.LOGIN_FRONT_URL + "/third-party-login-getting-extras")
            // Only code and codeEncrypted are sent; there is no token and no verify code.
            LoginApi.instance.thirdPartyLogin(AccountType.Google,
                    LoginPattern.THIRD_NO_FORCE_BIND_PHONE, null, code, null, codeEncrypted,
                    GoogleLoginCallback(lastUser, 5, callback))
        }

        private inner class GoogleLoginCallback(
                private val lastUser: UserData,
                loginType: Int,
                callback: LoginResultCallback) : BaseLoginCallback(loginType, callback) {

            override fun onLoginSuccess(uid: String, openId: String?,
                                        cookie: String, profile: String?) {
                val userData = UserData().apply {
                    this.uid = uid
                    this.cookie = Cookie.from(cookie)
                    this.openId = openId
                }
                AccountManager.instance.updateUserData(userData)
                // AccountProfile's name, picture and email map to the nickName, avatarUrl and
                // email keys. The avatar URL is not given size parameters here, unlike in
                // ImoLoginTask.
                val profileData = GsonUtil.fromJson(profile, AccountProfile::class.java)
                val map = HashMap<String, Any?>().apply {
                    put("uid", uid)
                    if (!TextUtils.isEmpty(visitorUid)) {
                        put("visitorUid", visitorUid)
                    }
                    put("nickName", profileData?.name)
                    put("avatarUrl", profileData?.picture)
                    put("email", profileData?.email)
                    put("countryCode", LocationUtils.getLocationCountryCode(AppContext.getContext(), true))
                    put("userLang", LocationUtils.getDefaultLanguageCode())
                    put("userFrom", loginType)
                }
                postConfirmInfo(loginType, map, uid, cookie, openId,
                    0, 0L, lastUser, callback)
            }
        }
    }

    /**
     * Phone PIN login, using loginType 1. Unlike the third-party tasks, it checks the LoginApi
     * response itself. It goes on to confirm-info only when rescode is 200, uid is non-zero and
     * cookie is non-null, and each failing check has its own error code.
     */
    private class PinCodeLoginTask(
            private val countryCallingCode: Int,
            private val phone: Long,
            private val callback: LoginResultCallback,
            private val pinCode: Int,
            private val visitorUid: String) : Runnable {

        override fun run() {
            // Snapshot of the current account, handed to confirm-info for restoring on failure.
            val lastUser = UserData().apply {
                uid = getAccountId()
                cookie = Cookie.from(getAccountCookie())
                imoUserId = getAccountImoUserId()
                openId = getAccountOpenId()
            }
            // The number sent to the server joins the two parts as text. For example, 65 and
            // 91234567 give 6591234567. Text that overflows a Long or contains a sign inside, such
            // as "65-5", throws and ends in error -11004 without any request.
            val phoneNumber = try {
                "$countryCallingCode$phone".toLong()
            } catch (e: NumberFormatException) {
                SLog.assertLog("log-login", "NumberFormatException, phone=[$phone], " +
                    "countryCallingCode=[$countryCallingCode]")
                // The failure is reported as step 1 with loginType 1. The callback runs directly
                // on this IO thread.
                LoginManager.reportLoginEvent(1, false,
                        1, -11004, "phone number format error.")
                callback.onResult(LoginResult.Error(-11004, "phone number format error."))
                return
            }
            RequestMonitor.instance.onRequestStart(LoginUnit.LOGIN_FRONT_URL + "/pin-code-login")
            // The full joined number, not phone alone, goes to loadBytes. A null result becomes
            // "", so pinCodeLogin always gets a non-null string.
            val codeEncrypted = AntiSdkClient.getInstance().loadBytes(phoneNumber.toString())?.let {
                Base64.encodeToString(it, Base64.NO_WRAP)
            } ?: ""
            RequestMonitor.instance.onRequestEnd(LoginUnit.LOGIN_FRONT_URL + "/pin-code-login")
            LoginApi.instance.pinCodeLogin(LoginPattern.THIRD_NO_FORCE_BIND_PHONE,
                    phoneNumber, pinCode, codeEncrypted,
                    object : HttpCallback<PCS_PinCodeLoginRes>() {
                        override fun onSuccess(res: PCS_PinCodeLoginRes, bodyString: String) {
                            // Any server rescode other than 200 is passed on unchanged as the
                            // error code.
                            if (res.rescode != 200) {
                                SLog.assertLog("log-login", "phoneLogin failed! rescode=${res.rescode}" +
                                    " bodyString=$bodyString res=$res")
                                LoginManager.reportLoginEvent(1, false,
                                        1, res.rescode, "login server error $res")
                                callback.onResult(LoginResult.Error(res.rescode, "login server error $res"))
                                return
                            }
                            // A 200 response with uid 0 is still a failure and maps to -11000.
                            if (res.uid == 0L) {
                                SLog.assertLog("log-login", "phoneLogin uid=0! bodyString=$bodyString res=$res")
                                LoginManager.reportLoginEvent(1, false,
                                        1, -11000,
                                        "uid=0. res.uid=${res.uid}, " +
                                                "res.errInfo=${res.errInfo}, res.nextStep=${res.nextStep}")
                                callback.onResult(LoginResult.Error(-11000, "uid=0."))
                                return
                            }

                            val uid = res.uid.toString()
                            val cookie = res.cookie
                            // Without a cookie the session cannot be stored, so this case maps to
                            // -11002 and confirm-info is skipped.
                            if (cookie != null) {
                                val userData = UserData().apply {
                                    this.uid = uid
                                    this.cookie = Cookie.from(cookie)
                                }
                                // Only uid and cookie are stored; phone logins have no openId, so
                                // null is passed below.
                                AccountManager.instance.updateUserData(userData)
                                val map = HashMap<String, Any?>().apply {
                                    put("uid", uid)
                                    if (!TextUtils.isEmpty(visitorUid)) {
                                        put("visitorUid", visitorUid)
                                    }
                                    put("countryCode",
                                            LocationUtils.getLocationCountryCode(AppContext.getContext(), true))
                                    put("userLang", LocationUtils.getDefaultLanguageCode())
                                    // The phone and calling code are sent as separate strings,
                                    // such as "91234567" and "65", not as the joined number.
                                    put("phoneNumber", phone.toString())
                                    put("phoneCode", countryCallingCode.toString())
                                    put("userFrom", 1)
                                }
                                // Step 1 success means only that the PIN login call succeeded.
                                // Confirm-info reports its own result as step 2.
                                LoginManager.reportLoginEvent(1, true,
                                        1, 0, "pin code login success.")
                                // This is the only flow that passes a real calling code and phone.
                                // On success, ConfirmUserInfoCallback saves them to AppPrefs.
                                postConfirmInfo(1, map, uid, cookie, null,
                                        countryCallingCode, phone, lastUser, callback)
                            } else {
                                SLog.assertLog("log-login", "phoneLogin cookie is null!" +
                                        " bodyString=$bodyString res=$res")
                                LoginManager.reportLoginEvent(1, false,
                                        1, -11002, "cookie is null. res=$res")
                                callback.onResult(LoginResult.Error(-11002, "cookie is null."))
                            }
                        }

                        // Transport or parse failures from LoginApi arrive here. The error code
                        // and the throwable's text go to both the report and the callback.
                        override fun onError(errorCode: Int, bodyString: String?, throwable: Throwable) {
                            SLog.assertLog("log-login", "guestLogin error!" +
                                " errorCode=$errorCode bodyString=$bodyString", throwable)
                            LoginManager.reportLoginEvent(1, false,
                                    1, errorCode, throwable.toString())
                            callback.onResult(LoginResult.Error(errorCode, throwable.toString()))
                        }
                    })
        }
    }

    /**
     * LoginEventListener for the salt request of an account that already exists. On a salt, it
     * encrypts the password with it, calls passwordLogin and then finishLogin. data is the
     * pre-login snapshot from EmailRegisteredCheckTask.
     */
    private class PasswordLoginCallback(
            private val callback: LoginResultCallback,
            private val password: String,
            private val email: String,
            private val visitorUid: String?,
            private val data: UserData) : LoginEventListener {

        /**
         * Salt failures are reported as step 6, while the passwordLogin results below are reported
         * as step 1. Both use loginType 6.
         */
        override fun onError(errorCode: Int, errorMsg: String) {
            SLog.assertLog("log-login", "get salt for password register error! errorCode = $errorCode errorMsg = $errorMsg")
            callback.onResult(LoginResult.Error(errorCode, errorMsg))
            LoginManager.reportLoginEvent(6, false,
                    6, errorCode, errorMsg)
        }

        override fun onSuccess(salt: String) {
            // encrypt can return null; that case skips the request and ends in -11008.
            val encryptPassword = encrypt(password, salt)
            if (encryptPassword != null) {
                // Anti data is loaded again for the login call. A null result is passed on as
                // null.
                val codeEncrypted = AntiSdkClient.getInstance().loadBytes(email)?.let {
                    Base64.encodeToString(it, Base64.NO_WRAP)
                }
                LoginApi.instance.passwordLogin(email, encryptPassword,
                        codeEncrypted, AccountType.Email, LoginPattern.THIRD_NO_FORCE_BIND_PHONE,
                        object : HttpCallback<PCS_PasswordLoginRes>() {
                            override fun onSuccess(res: PCS_PasswordLoginRes, bodyString: String) {
                                // Only uid and cookie are checked here, not rescode. A non-zero
                                // uid with a cookie counts as success.
                                if (res.uid == 0L) {
                                    SLog.assertLog("log-login", "password login uid=0! bodyString=$bodyString res=$res")
                                    val msg = "uid=0. bodyString=$bodyString res=$res"
                                    callback.onResult(LoginResult.Error(-11000, msg))
                                    LoginManager.reportLoginEvent(1, false,
                                            6, -11000, msg)
                                    return
                                }
                                val uid = res.uid.toString()
                                val cookie = res.cookie
                                if (cookie != null) {
                                    // The step 1 success report comes before finishLogin, which
                                    // starts confirm-info and its step 2 report.
                                    LoginManager.reportLoginEvent(1, true,
                                            6, 0, "passwordLogin success")
                                    LoginManager.finishLogin(uid, cookie, visitorUid, email, data, callback)
                                } else {
                                    SLog.assertLog("log-login", "password login cookie is null, bodyString=$bodyString")
                                    val msg = "cookie is null. bodyString=$bodyString"
                                    callback.onResult(LoginResult.Error(-11002, msg))
                                    LoginManager.reportLoginEvent(1, false,
                                            6, -11002, msg)
                                }
                            }

                            // HTTP or parse failure; the throwable's text becomes the error
                            // message.
                            override fun onError(errorCode: Int, bodyString: String?, throwable: Throwable) {
                                callback.onResult(LoginResult.Error(errorCode, throwable.toString()))
                                LoginManager.reportLoginEvent(1, false,
                                        6, errorCode, throwable.toString())
                                return
                            }
                        })
            } else {
                callback.onResult(LoginResult.Error(-11008, "encryptPassword is null"))
                LoginManager.reportLoginEvent(6, false,
                        6, -11008, "encryptPassword is null")
            }
        }
    }

    /**
     * Counterpart of PasswordLoginCallback for an email that is not yet registered. The salt is
     * requested with isNewPassword true and is sent along with passwordRegister. A new account
     * then goes through the same finishLogin and confirm-info path as a login.
     */
    private class PasswordRegisterCallback(
            private val callback: LoginResultCallback,
            private val password: String,
            private val email: String,
            private val visitorUid: String?,
            private val data: UserData) : LoginEventListener {

        /**
         * Salt failure, reported as step 6 with loginType 6.
         */
        override fun onError(errorCode: Int, errorMsg: String) {
            SLog.assertLog("log-login", "get salt for password register error! errorCode = $errorCode errorMsg=$errorMsg")
            callback.onResult(LoginResult.Error(errorCode, errorMsg))
            LoginManager.reportLoginEvent(6, false, 6,
                    errorCode, errorMsg)
        }

        override fun onSuccess(salt: String) {
            // Same null check as in login: a null result from encrypt ends in -11008 without a
            // request.
            val encryptPassword = encrypt(password, salt)
            if (encryptPassword != null) {
                val codeEncrypted = AntiSdkClient.getInstance().loadBytes(email)?.let {
                    Base64.encodeToString(it, Base64.NO_WRAP)
                }
                // Registration sends the salt itself together with the encrypted password. It uses
                // LoginPattern.DEFAULT and the extra argument 2, where login uses
                // THIRD_NO_FORCE_BIND_PHONE.
                LoginApi.instance.passwordRegister(email, encryptPassword, AccountType.Email, salt,
                        LoginPattern.DEFAULT, codeEncrypted, 2,
                        object : HttpCallback<PCS_PasswordRegisterRes>() {
                            override fun onSuccess(res: PCS_PasswordRegisterRes, bodyString: String) {
                                // A registration that returns uid 0 is reported and delivered as
                                // -11000, the same as in login.
                                if (res.uid == 0L) {
                                    SLog.assertLog("log-login", "password register uid=0! bodyString=$bodyString res=$res")
                                    val msg = "uid=0. bodyString=$bodyString res=$res"
                                    callback.onResult(LoginResult.Error(-11000, msg))
                                    LoginManager.reportLoginEvent(1, false,
                                            6, -11000, msg)
                                    return
                                }
                                val uid = res.uid.toString()
                                val cookie = res.cookie
                                // On success, a new account is finished exactly like an existing
                                // one, through finishLogin with loginType 6.
                                if (cookie != null) {
                                    LoginManager.reportLoginEvent(1, true,
                                            6, 0, "passwordRegister success")
                                    LoginManager.finishLogin(uid, cookie, visitorUid, email, data, callback)
                                } else {
                                    SLog.assertLog("log-login", "password register cookie is null, bodyString=$bodyString")
                                    val msg = "cookie is null. bodyString=$bodyString"
                                    callback.onResult(LoginResult.Error(-11002, msg))
                                    LoginManager.reportLoginEvent(1, false,
                                            6, -11002, msg)
                                }
                            }

                            override fun onError(errorCode: Int, bodyString: String?, throwable: Throwable) {
                                callback.onResult(LoginResult.Error(errorCode, throwable.toString()))
                                LoginManager.reportLoginEvent(1, false,
                                        6, errorCode, throwable.toString())
                                return
                            }
                        })
            } else {
                callback.onResult(LoginResult.Error(-11008, "encryptPassword is null"))
                LoginManager.reportLoginEvent(6, false, 6,
                        -11008, "encryptPassword is null")
            }
        }
    }

    /**
     * Entry task for email login. It asks whether the email is registered, then hands off to
     * registerWithPassword or loginWithPassword, both of which request a salt first. The snapshot
     * taken here is carried through both paths for confirm-info's restore.
     */
    private class EmailRegisteredCheckTask(
            private val email: String,
            private val callback: LoginResultCallback,
            private val password: String,
            private val visitorUid: String?) : Runnable {

        override fun run() {
            // Captured before any email request, so the snapshot is the account from before the
            // whole email flow.
            val lastUser = UserData().apply {
                uid = getAccountId()
                cookie = Cookie.from(getAccountCookie())
                imoUserId = getAccountImoUserId()
                openId = getAccountOpenId()
            }
            val enCodeAntiData = AntiSdkClient.getInstance().loadBytes(email)?.let {
                Base64.encodeToString(it, Base64.NO_WRAP)
            }
            // The anti data is passed as is and may be null.
            LoginApi.instance.checkIfRegistered(email, AccountType.Email, enCodeAntiData,
                    object : HttpCallback<PCS_CheckIfRegisteredRes>() {
                        override fun onSuccess(res: PCS_CheckIfRegisteredRes, bodyString: String) {
                            // Only rescode 404 leads to registration. Every other rescode, 200 or
                            // any server error, takes the login path.
                            if (res.rescode == 404) {
                                //not registered
                                LoginManager.registerWithPassword(email, password, visitorUid, lastUser, callback)
                            } else {
                                //already registered
                                LoginManager.loginWithPassword(email, password, visitorUid, lastUser, callback)
                            }
                        }

                        // Only transport-level failures stop the flow here. They are reported as
                        // step 5 with loginType 6.
                        override fun onError(errorCode: Int, bodyString: String?, throwable: Throwable) {
                            SLog.assertLog("log-login", "check if register " +
                                    " error! errorCode = $errorCode bodyString = $bodyString", throwable)
                            callback.onResult(LoginResult.Error(errorCode, throwable.toString()))
                            LoginManager.reportLoginEvent(5, false,
                                    6, errorCode, throwable.toString())
                        }
                    })
        }
    }

    /**
     * Chains three requests for a logged-in email account: a salt for the old password
     * (isNewPassword false), a salt for the new password (true), and then resetPassword. All
     * HostCallback results are posted to the UI thread.
     */
    private class ChangePasswordTask(private val email: String,
                                     private val callback: HostCallback<DefaultRes>,
                                     private val password: String,
                                     private val newPassword: String) : Runnable {
        override fun run() {
            // Anti data is loaded afresh before each of the three requests, each time from the
            // same email.
            val encryptAntiDataString = AntiSdkClient.getInstance().loadBytes(email)?.let {
                Base64.encodeToString(it, Base64.NO_WRAP)
            }
            requestSalt(false, email, AccountType.Email, encryptAntiDataString, object : LoginEventListener {
                override fun onError(errorCode: Int, errorMsg: String) {
                    SLog.assertLog("log-login", "get salt for old password " +
                            " error! errorCode = $errorCode errorMsg = $errorMsg")
                    MainThreadUtils.runOnUiThread { callback.onError(errorMsg, errorCode) }
                }

                override fun onSuccess(salt: String) {
                    // oldPwdEncrypt is computed with the first salt, but its null check waits
                    // until the new password has also been encrypted.
                    val oldPwdEncrypt = encrypt(password, salt)
                    val encryptAntiDataString = AntiSdkClient.getInstance().loadBytes(email)?.let {
                        Base64.encodeToString(it, Base64.NO_WRAP)
                    }
                    // The inner salt parameter shadows the outer one. From here on, salt is the
                    // new-password salt, used both for newPwdEncrypt and in the resetPassword
                    // call.
                    requestSalt(true, email, AccountType.Email, encryptAntiDataString, object : LoginEventListener {
                        override fun onError(errorCode: Int, errorMsg: String) {
                            SLog.assertLog("log-login", "get salt for new password " +
                                    " error! errorCode = $errorCode errorMsg = $errorMsg")
                            MainThreadUtils.runOnUiThread { callback.onError(errorMsg, errorCode) }
                        }

                        override fun onSuccess(salt: String) {
                            val newPwdEncrypt = encrypt(newPassword, salt)
                            val encryptAntiDataString = AntiSdkClient.getInstance().loadBytes(email)?.let {
                                Base64.encodeToString(it, Base64.NO_WRAP)
                            }

                            // If either encryption returned null, no reset is sent and the caller
                            // gets -11008.
                            if (oldPwdEncrypt != null && newPwdEncrypt != null) {
                                // The account to change is taken from the stored account id, not
                                // from email. toLong() requires that id to be a decimal number.
                                LoginApi.instance.resetPassword(getAccountId().toLong(), oldPwdEncrypt,
                                        newPwdEncrypt, salt, encryptAntiDataString, object : HttpCallback<PCS_ResetPasswordRes>() {
                                    override fun onSuccess(res: PCS_ResetPasswordRes, bodyString: String) {
                                        // success is called for any parsed response, with rescode
                                        // copied into DefaultRes. The caller must check that code
                                        // to tell a real change from a server refusal.
                                        MainThreadUtils.runOnUiThread { callback.success(DefaultRes(res.rescode.toLong(), "")) }
                                    }

                                    override fun onError(errorCode: Int, bodyString: String?, throwable: Throwable) {
                                        MainThreadUtils.runOnUiThread { callback.onError(throwable.message, errorCode) }
                                    }
                                })

                            } else {
                                MainThreadUtils.runOnUiThread { callback.onError("encryptPassword is null", -11008) }
                            }

                        }
                    })
                }
            })
        }
    }

    /**
     * Fetches a salt for account and type and forwards the outcome to saltCallBack through
     * SaltRequestCallback. Callers pass isNewPassword true for registration and new passwords, and
     * false when checking an existing password.
     */
    fun requestSalt(isNewPassword: Boolean, account:String, type:AccountType, antiData: String?, saltCallBack: LoginEventListener) {
        LoginApi.instance.getSalt(isNewPassword, account, type, antiData, SaltRequestCallback(saltCallBack))
    }

    /**
     * Asks the server to email a forgotten-password PIN. The result is reported on the UI thread.
     */
    private class ForgetPinCodeTask(private val email: String,
                                    private val callback: HostCallback<DefaultRes>) : Runnable {
        override fun run() {
            // The RequestMonitor start and end only bracket the local loadBytes call.
            RequestMonitor.instance.onRequestStart(LoginUnit.LOGIN_FRONT_URL + "/get-email-pin-code")
            val encryptAntiDataString = AntiSdkClient.getInstance().loadBytes(email)?.let {
                Base64.encodeToString(it, Base64.NO_WRAP)
            }
            RequestMonitor.instance.onRequestEnd(LoginUnit.LOGIN_FRONT_URL + "/get-email-pin-code")
            LoginApi.instance.getEmailPinCode(email, PinCodeType.Forget_PASS_WORD,
                    encryptAntiDataString, object : HttpCallback<PCS_GetEmailPinCodeRes>() {
                override fun onSuccess(res: PCS_GetEmailPinCodeRes, bodyString: String) {
                    MainThreadUtils.runOnUiThread {
                        // Success requires rescode 200. Any other rescode reaches onError with an
                        // empty message and that rescode as the code.
                        if (res.rescode == 200) {
                            SLog.info("log-login", "nativeGetEmailPinCode success!!")
                            callback.success(DefaultRes(res.rescode.toLong(), ""))
                        } else {
                            SLog.assertLog("log-login", "nativeGetPinCode error!! " +
                                    "ProtoResult.Success bodyString=$bodyString res=$res")
                            callback.onError("", res.rescode)
                        }
                    }
                }

                override fun onError(errorCode: Int, bodyString: String?, throwable: Throwable) {
                    MainThreadUtils.runOnUiThread {
                        SLog.assertLog("log-login", "nativeGetEmailPinCode error!!" +
                                " code=$errorCode bodyString=$bodyString", throwable)
                        callback.onError(throwable.message, errorCode)
                    }
                }
            })
        }
    }

    /**
     * Resets a forgotten password with an emailed PIN. It requests a new-password salt, encrypts
     * the new password with it, then calls forgetPasswordLogin with the PIN and salt.
     */
    private class ForgetPasswordLoginTask(private val email: String,
                                    private val callback: HostCallback<DefaultRes>,
                                    private val newPassword: String,
                                    private val pinCode: String) : Runnable {
        override fun run() {
            val encryptAntiDataString = AntiSdkClient.getInstance().loadBytes(email)?.let {
                Base64.encodeToString(it, Base64.NO_WRAP)
            }
            requestSalt(true, email, AccountType.Email, encryptAntiDataString, object : LoginEventListener {
                override fun onError(errorCode: Int, errorMsg: String) {

                    MainThreadUtils.runOnUiThread {
                        SLog.assertLog("log-login", "nativeGetEmailPinCode error!!" +
                                " code=$errorCode errorMsg =$errorMsg")
                        callback.onError(errorMsg, errorCode)
                    }
                }

                override fun onSuccess(salt: String) {
                    // This local shadows the constructor's newPassword, so from here on
                    // newPassword is the encrypted text that forgetPasswordLogin receives.
                    val newPassword = encrypt(newPassword, salt)
                    val encryptAntiDataString = AntiSdkClient.getInstance().loadBytes(email)?.let {
                        Base64.encodeToString(it, Base64.NO_WRAP)
                    }
                    // A null from encrypt skips the request and reports code 400.
                    if(newPassword != null ) {
                        LoginApi.instance.forgetPasswordLogin(email, AccountType.Email,
                                pinCode, newPassword, salt, encryptAntiDataString, object : HttpCallback<PCS_ForgetPasswordLoginRes>() {
                            override fun onSuccess(res: PCS_ForgetPasswordLoginRes, bodyString: String) {
                                MainThreadUtils.runOnUiThread {
                                    SLog.assertLog("log-login", "nativeForgetPasswordLogin succsess " +
                                             " bodyString=$bodyString")
                                    // As in ChangePasswordTask, success carries whatever rescode
                                    // the server returned.
                                    callback.success(DefaultRes(res.rescode.toLong(), ""))
                                }
                            }

                            override fun onError(errorCode: Int, bodyString: String?, throwable: Throwable) {
                                MainThreadUtils.runOnUiThread {
                                    SLog.assertLog("log-login", "nativeForgetPasswordLogin error!! code=$errorCode " +
                                            "bodyString=$bodyString throwable=${throwable.toString()}")
                                    callback.onError(throwable.message, errorCode)
                                }
                            }
                        })
                    }else {
                        MainThreadUtils.runOnUiThread { callback.onError("encrpt new password fail ", 400) }
                    }
                }
            })
        }
    }

    /**
     * Adapts the HTTP salt response to LoginEventListener. Network errors and unusable responses
     * both end in listener.onError, so callers only handle two outcomes.
     */
    private class SaltRequestCallback(private val listener: LoginEventListener) :
        HttpCallback<PCS_GetSaltRes>() {

        override fun onError(errorCode: Int, bodyString: String?, throwable: Throwable) {
            SLog.assertLog("log-login", "get salt " +
                    " error! errorCode = $errorCode bodyString = $bodyString")
            // The listener receives the throwable's text, not bodyString.
            listener.onError(errorCode, throwable.toString())
        }

        override fun onSuccess(res: PCS_GetSaltRes, bodyString: String) {
            val salt = res.salt
            // Success needs both checks. For example, rescode 200 with a null or empty salt still
            // goes to onError with code 200, and rescode 500 goes to onError even if a salt is
            // present.
            if (res.rescode == 200 && !salt.isNullOrEmpty()) {
                listener.onSuccess(salt)
            } else {
                SLog.assertLog("log-login", "get salt failed! rescode=${res.rescode} bodyString=$bodyString res=$res")
                listener.onError(res.rescode, "salt server error $res")
            }
        }
    }

    /**
     * Performs one guest login. It reports timing to LoginFlowReporter when a TimeMark is given,
     * checks the response like PinCodeLoginTask does, and continues to confirm-info with loginType
     * 0.
     */
    private class GuestLoginTask(private val reporter: TimeMark?,
                                 private val callback: LoginResultCallback) : Runnable {

        override fun run() {
            // Snapshot restored by notifyError if confirm-info fails.
            val lastUser = UserData().apply {
                uid = getAccountId()
                cookie = Cookie.from(getAccountCookie())
                imoUserId = getAccountImoUserId()
                openId = getAccountOpenId()
            }

            RequestMonitor.instance.onRequestStart(LoginUnit.LOGIN_FRONT_URL + "/guest-login")
            // The device id is the input to loadBytes. A null result becomes "".
            val codeEncrypted = AntiSdkClient.getInstance().loadBytes(DeviceInfo.getDeviceId())?.let {
                Base64.encodeToString(it, Base64.NO_WRAP)
            } ?: ""
            RequestMonitor.instance.onRequestEnd(LoginUnit.LOGIN_FRONT_URL + "/guest-login")

            // Captured in a local so the anonymous callback's reportAuth can reach the TimeMark.
            val r = reporter
            // Reports total and per-stage elapsed time, then starts a new stage. For example, with
            // startTime 1000, stageTime 1500 and now 1800, it reports 800 and 300, and stageTime
            // becomes 1800.
            r?.apply {
                val now = System.currentTimeMillis()
                LoginFlowReporter.reportStart(now - startTime, now - stageTime)
                stageTime = now
            }

            LoginApi.instance.guestLogin(codeEncrypted, object : HttpCallback<PCS_GuestLoginRes>() {
                override fun onSuccess(res: PCS_GuestLoginRes, bodyString: String) {
                    // Each failure path below sends the same code and message to reportLoginEvent,
                    // reportAuth and the callback.
                    if (res.rescode != 200) {
                        SLog.assertLog("log-login", "guestLogin failed! rescode=${res.rescode}" +
                            " bodyString=$bodyString res=$res")
                        val rescode = res.rescode
                        val msg = "login server error $res"
                        LoginManager.reportLoginEvent(1, false,
                                0, rescode, msg)
                        reportAuth(false, rescode, msg)
                        callback.onResult(LoginResult.Error(rescode, msg))
                        return
                    }
                    if (res.uid == 0L) {
                        SLog.assertLog("log-login", "guestLogin uid=0! bodyString=$bodyString res=$res")
                        val msg = "uid=0. bodyString=$bodyString res=$res"
                        LoginManager.reportLoginEvent(1, false,
                                0, -11000, msg)
                        reportAuth(false, -11000, msg)
                        callback.onResult(LoginResult.Error(-11000, msg))
                        return
                    }
                    val uid = res.uid.toString()
                    val cookie = res.cookie
                    if (cookie != null) {
                        val userData = UserData().apply {
                            this.uid = uid
                            this.cookie = Cookie.from(cookie)
                        }
                        // Stores the guest uid and cookie before confirm-info. Guest accounts have
                        // no openId or imoUserId at this point.
                        AccountManager.instance.updateUserData(userData)
                        val map = HashMap<String, Any?>().apply {
                            put("uid", uid)
                            put("countryCode",
                                    LocationUtils.getLocationCountryCode(AppContext.getContext(), true))
                            put("userLang", LocationUtils.getDefaultLanguageCode())
                            // Guests send no visitorUid, nickname or email, only uid, location,
                            // language and userFrom 0.
                            put("userFrom", 0)
                        }
                        LoginManager.reportLoginEvent(1, true,
                                0, 0, "guest login success.")
                        reportAuth(true, 0, "guest login success.")
                        // countryCode 0 and phone 0 make a successful confirm-info clear the saved
                        // phone prefs.
                        postConfirmInfo(0, map, uid, cookie, null, 0, 0L, lastUser, callback)
                    } else {
                        SLog.assertLog("log-login", "guestLogin cookie is null, bodyString=$bodyString")
                        val msg = "cookie is null. bodyString=$bodyString"
                        LoginManager.reportLoginEvent(1, false,
                                0, -11002, msg)
                        reportAuth(false, -11002, msg)
                        callback.onResult(LoginResult.Error(-11002, msg))
                    }
                }

                // Network or parse failure from guestLogin. The throwable text serves as the
                // message everywhere.
                override fun onError(errorCode: Int, bodyString: String?, throwable: Throwable) {
                    SLog.assertLog("log-login", "guestLogin error!" +
                            " errorCode=$errorCode bodyString=$bodyString throwable=$throwable")
                    val msg = throwable.toString()
                    LoginManager.reportLoginEvent(1, false,
                            0, errorCode, msg)
                    reportAuth(false, errorCode, msg)
                    callback.onResult(LoginResult.Error(errorCode, msg))
                }

                // Timing report for the login response, measured from the same TimeMark as the
                // start report. Nothing happens when no TimeMark was passed.
                private fun reportAuth(success: Boolean, res: Int, msg: String) {
                    r?.apply {
                        val now = System.currentTimeMillis()
                        LoginFlowReporter.reportLoginResult(
                                now - startTime, now - stageTime, success, res, msg)
                        stageTime = now
                    }
                }
            })
        }
    }

    /**
     * Wraps the callback of the guestLogin call that started a request. When the result arrives,
     * it reports home load, records the renewal time on success, and passes the result to that
     * callback and to every queued one before clearing loggingIn.
     */
    private class GuestLoginCallbackWrapper(private val callback: LoginResultCallback?)
        : LoginResultCallback {
        override fun onResult(res: LoginResult) {
            if (res is LoginResult.Success) {
                HomeLoadReporter.reportHomeLoad(1004)
                // Set only on success, to the time the result arrived; on error the previous value
                // stays.
                UserPrefs.instance.renewGuestCookieTime = System.currentTimeMillis()
            } else if (res is LoginResult.Error) {
                HomeLoadReporter.reportHomeLoad(
                        1005, "login/api/guest-login", "" + res.errorCode)
            }
            // The starting caller's callback runs first and outside the lock. It may be null when
            // guestLogin was called without one.
            callback?.apply { onResult(res) }
            // Queued callbacks run while holding lock. loggingIn is reset in the same block, so
            // the next guestLogin call after this point starts a fresh request.
            synchronized(lock) {
                pendingCallbacks.forEach { it.onResult(res) }
                loggingIn = false
                pendingCallbacks.clear()
            }
        }
    }

    /**
     * Starts a guest login, or joins one already running. If A starts a login and B calls while it
     * runs, B's callback is queued, and both receive A's single result. reporter is used only by
     * the call that starts the request.
     */
    fun guestLogin(reporter: TimeMark? = null, callback: LoginResultCallback? = null) {
        synchronized(lock) {
            if (loggingIn) {
                // A null callback from a joining call is dropped, since there is nothing to
                // notify.
                callback?.let {
                    pendingCallbacks.add(it)
                }
                return
            } else {
                loggingIn = true
            }
        }
        // The step 0 start event is reported only for the call that actually sends a request.
        LoginManager.reportLoginEvent(0, true,
                0, 0, "start guest login.")
        guestLoginWithReport(reporter, GuestLoginCallbackWrapper(callback))
    }

    /**
     * The wrapper is what ends up in GuestLoginTask, so every result path clears loggingIn.
     */
    private fun guestLoginWithReport(reporter: TimeMark?, callback: LoginResultCallback) {
        AppExecutors.get().execute(TaskType.IO, GuestLoginTask(reporter, callback))
    }

    /**
     * Phone PIN login on the IO pool. The calling code and local number are joined inside
     * PinCodeLoginTask.
     */
    fun pinCodeLogin(visitorUid: String,
                     countryCallingCode: Int,
                     phone: Long,
                     pinCode: Int,
                     callback: LoginResultCallback) {
        AppExecutors.get().execute(TaskType.IO, PinCodeLoginTask(countryCallingCode, phone, callback, pinCode, visitorUid))
    }

    /**
     * Third-party login with a code and raw verify bytes, run on the IO pool.
     */
    fun loginWithImo(visitorUid: String, code: String, verifyCode: ByteArray,
                           callback: LoginResultCallback) {
        AppExecutors.get().execute(TaskType.IO, ImoLoginTask(code, verifyCode, visitorUid, callback))
    }

    /**
     * Facebook login on the IO pool. The profile values given here go to confirm-info unchanged.
     */
    fun loginWithFacebook(visitorUid: String, token: String, nickName: String?,
                                avatar: String?, email: String?, callback: LoginResultCallback) {
        AppExecutors.get().execute(TaskType.IO, FacebookLoginTask(token, visitorUid, nickName, avatar, email, callback))
    }

    /**
     * Google login with a server auth code, run on the IO pool.
     */
    fun loginWithGoogle(visitorUid: String, code: String, callback: LoginResultCallback) {
        AppExecutors.get().execute(TaskType.IO, GoogleLoginTask(code, visitorUid, callback))
    }

    /**
     * Password change for the current account, run on the IO pool. The result arrives on the UI
     * thread.
     */
    fun changePassword(email: String, password: String, newPassword: String,
                       callback: HostCallback<DefaultRes>) {
        AppExecutors.get().execute(TaskType.IO, ChangePasswordTask(email, callback, password, newPassword))
    }

    /**
     * Email login or registration. The start event is reported on the calling thread before the
     * registration check is queued.
     */
    fun loginWithEmail(visitorUid: String?, email: String, password: String, loginCallback: LoginResultCallback) {
        reportLoginEvent(0, true,
                6, 0, "start email password login.")
        AppExecutors.get().execute(TaskType.IO, EmailRegisteredCheckTask(email, loginCallback, password, visitorUid))
    }

    /**
     * Requests the forgotten-password email PIN on the IO pool.
     */
    fun sendForgetPasswordPin(email: String, callback: HostCallback<DefaultRes>) {
        AppExecutors.get().execute(TaskType.IO, ForgetPinCodeTask(email, callback))
    }

    /**
     * Resets a forgotten password with the PIN, running ForgetPasswordLoginTask on the IO pool.
     */
    fun resetPassword(visitorUid: String, email: String,
                       pinCode: String, newPassword: String, callback: HostCallback<DefaultRes>) {
        AppExecutors.get().execute(TaskType.IO, ForgetPasswordLoginTask(email, callback, newPassword, pinCode))
    }

    /**
     * Login branch of the email flow, called from the registration-check callback. It fetches an
     * existing-account salt and lets PasswordLoginCallback do the rest.
     */
    private fun loginWithPassword(email: String, password: String, visitorUid: String?, data: UserData, callback: LoginResultCallback) {
        val encryptAntiDataString = AntiSdkClient.getInstance().loadBytes(email)?.let {
            Base64.encodeToString(it, Base64.NO_WRAP)
        }
        requestSalt(false, email, AccountType.Email, encryptAntiDataString, PasswordLoginCallback(callback, password, email, visitorUid, data))
    }

    /**
     * Registration branch of the email flow. It fetches a new-password salt and lets
     * PasswordRegisterCallback do the rest.
     */
    private fun registerWithPassword(email: String, password: String, visitorUid: String?, data: UserData, callback: LoginResultCallback) {
        val encryptAntiDataString = AntiSdkClient.getInstance().loadBytes(email)?.let {
            Base64.encodeToString(it, Base64.NO_WRAP)
        }
        requestSalt(true, email, AccountType.Email, encryptAntiDataString, PasswordRegisterCallback(callback, password, email, visitorUid, data))
    }

    /**
     * Shared end of email login and registration. It stores the new uid and cookie and sends
     * confirm-info with loginType 6 and no openId or phone.
     */
    private fun finishLogin(uid: String, cookie: String, visitorUid: String?, email: String, data: UserData, callback: LoginResultCallback) {
        val userData = UserData().apply {
            this.uid = uid
            this.cookie = Cookie.from(cookie)
        }
        AccountManager.instance.updateUserData(userData)
        val map = HashMap<String, Any?>()
        if (!TextUtils.isEmpty(visitorUid)) {
            map.put("visitorUid", visitorUid)
        }
        // The email doubles as the nickname, since this flow has no profile.
        map.put("nickName", email)
        map.put("email", email)
        map.put("uid", uid)
        map.put("countryCode", LocationUtils.getLocationCountryCode(AppContext.getContext(), true))
        map.put("userLang", LocationUtils.getDefaultLanguageCode())
        map.put("userFrom", 6)
        postConfirmInfo(6, map, uid, cookie, null, 0, 0L, data, callback)
    }

    /**
     * Sends the login's field map to user/confirm-info. Each call makes its own delivery guard, so
     * the flag only stops a second result for this one request.
     */
    private fun postConfirmInfo(
            loginType: Int,
            map: Map<String, Any?>,
            uid: String,
            cookie: String,
            openId: String?,
            countryCode: Int,
            phone: Long,
            userData: UserData,
            callback: LoginResultCallback) {
        // Guards against delivering the result more than once.
        val resumed = Ref.BooleanRef()
        // false means no result has been delivered yet. deliverResult sets it to true on the first
        // delivery.
        resumed.element = false

        val requestBuilder = Request.Builder()
                .url(getApiHost() + "user/confirm-info")
        // If serialization returns null, an empty body is posted rather than aborting.
        val json = GsonUtil.toJson(map) ?: ""
        val body = RequestBody.create(getJsonMediaType(), json)
        requestBuilder.post(body)
        val request = requestBuilder.build()
        // Read after the caller has run updateUserData, so myUid and myCookie reflect the stored
        // account at this moment. myUid goes into the error messages.
        val myUid = getAccountId()
        val myCookie = getAccountCookie()
        // enqueue returns at once. OkHttp calls the callback on its own thread, and the
        // LoginResultCallback is invoked from there.
        bigoHttpClient.newCall(request).enqueue(
            ConfirmUserInfoCallback(uid, cookie, myUid, myCookie, request, openId, loginType,
                countryCode, phone, userData, resumed, callback))
    }

    /**
     * Turns the confirm-info response into the final login result. On success, it logs the account
     * in and saves the user and phone info. On any failure, notifyError delivers the error and
     * writes the pre-login snapshot back.
     */
    private class ConfirmUserInfoCallback(
        private val uid: String,
        private val cookie: String,
        private val myUid: String?,
        private val myCookie: String,
        private val request: Request,
        private val openId: String?,
        private val loginType: Int,
        private val countryCode: Int,
        private val phone: Long,
        private val userData: UserData,
        private val resumed: Ref.BooleanRef,
        private val callback: LoginResultCallback) : Callback {

        /**
         * No response was received, for example due to a network or timeout error. This maps to
         * -11003.
         */
        override fun onFailure(call: Call, e: IOException) {
            notifyError(-11003,
                "uid=$uid, myUid=$myUid, " +
                "request=$request, exception=$e")
        }

        /**
         * Codes: a non-2xx status is passed through as is, a missing body is -11001, a non-zero
         * JSON code is passed through, a missing data object is -11006, a uid mismatch is -11000,
         * and any exception while parsing is -11005.
         */
        override fun onResponse(call: Call, response: Response) {
            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody != null) {
                    // string() reads the whole body and closes it, so this branch needs no
                    // separate close.
                    val bodyStr = responseBody.string()
                    try {
                        val bodyJson = JSONObject(bodyStr)
                        // A body without a "code" field reads as -1 and so takes the error branch.
                        val dataCode = bodyJson.optInt("code", -1)
                        if (dataCode != 0) {
                            SLog.assertLog("log-login", "Login confirmUserInfo code error! " +
                                    "uid=$uid code=$dataCode res=$bodyStr")
                            notifyError(dataCode,
                                "uid=$uid, myUid=$myUid, " +
                                "request=$request, " +
                                "response.request=${response.request()}, response=$response, " +
                                "body=$bodyStr")
                            return
                        }
                        val dataObj = bodyJson.optJSONObject("data")
                        if (dataObj != null) {
                            val userInfo = UserInfoParser.parseUserInfo(dataObj)
                            val isNewUser = UserInfoParser.getBoolean(dataObj, "newRegistered")
                            // Guards against a response for a different account. The parsed uid
                            // must equal the one LoginApi returned.
                            if (userInfo.uid == uid) {
                                SLog.info("log-login", "Login success!")
                                // Built fresh from the confirmed values. imoUserId and openId
                                // become "" when absent, instead of null.
                                val userData = UserData().apply {
                                    this.uid = this@ConfirmUserInfoCallback.uid
                                    this.cookie = Cookie.from(this@ConfirmUserInfoCallback.cookie)
                                    imoUserId = userInfo.imoUid ?: ""
                                    openId = this@ConfirmUserInfoCallback.openId ?: ""
                                }
                                // login, not updateUserData, marks the end of a successful flow.
                                // The raw data JSON and parsed info are then saved together.
                                AccountManager.instance.login(userData)
                                UserPrefs.instance.saveUserInfo(dataObj.toString(), userInfo)

                                // Phone prefs are kept only after a PIN login with positive
                                // values. For example, loginType 1 with countryCode 1 and phone
                                // 5551234 stores region "US" and "5551234"; every other case
                                // clears both.
                                if (loginType == 1 && countryCode > 0 && phone > 0) {
                                    AppPrefs.instance.phoneCC = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode)
                                    AppPrefs.instance.phone = phone.toString()
                                } else {
                                    AppPrefs.instance.phoneCC = ""
                                    AppPrefs.instance.phone = ""
                                }

                                StatManager.reportUser(userInfo.imoUid, openId)
                                if (isNewUser) {
                                    // New-registration hooks run before the result is delivered.
                                    PostLoginNotifier.onNewRegistered()
                                }
                                deliverResult(LoginResult.Success(uid, cookie, isNew = isNewUser, userInfo = userInfo))
                            } else {
                                SLog.assertLog("log-login", "Login confirmUserInfo ERROR_UID!" +
                                        " uid=$uid res=$bodyStr")
                                notifyError(-11000,
                                    "uid=$uid, " +
                                    "myUid=$myUid, " +
                                    "request=$request, " +
                                    "response.request=${response.request()}, " +
                                    "response=$response, " +
                                    "body=$bodyStr")
                            }
                        } else {
                            SLog.assertLog("log-login",
                                "Login confirmUserInfo ERROR_CONFIRM_DATA! uid=$uid res=$bodyStr")
                            notifyError(-11006,
                                "uid=$uid, " +
                                "myUid=$myUid, " +
                                "request=$request, " +
                                "response.request=${response.request()}, " +
                                "response=$response, " +
                                "body=$bodyStr")
                        }
                    } catch (e: Exception) {
                        SLog.assertLog("log-login", "Login confirmUserInfo ERROR_CONFIRM_EXCEPTION! " +
                                "uid=$uid res=$bodyStr", e)
                        notifyError(-11005,
                                "uid=$uid, " +
                                "myUid=$myUid, " +
                                "request=$request, " +
                                "response.request=${response.request()}, " +
                                "response=$response, " +
                                "exception=$e")
                    }
                } else {
                    SLog.assertLog("log-login", "Login confirmUserInfo ERROR_NULL_DATA! uid=$uid")
                    notifyError(-11001,
                        "uid=$uid, " +
                        "myUid=$myUid, " +
                        "request=$request, " +
                        "response.request=${response.request()}, " +
                        "response=$response")
                }
            } else {
                SLog.assertLog("log-login", "Login confirmUserInfo error! " +
                    "response.code=${response.code()}! uid=$uid")
                // The body is not read on this path, so the response is closed explicitly.
                // response.code() stays available afterwards.
                response.close()
                notifyError(response.code(),
                    "uid=$uid, " +
                    "myUid=$myUid, " +
                    "request=$request, " +
                    "response.request=${response.request()}, " +
                    "response=$response")
            }
        }

        /**
         * The error is delivered first, then the snapshot is restored whether or not it passes
         * checkValid. An invalid snapshot is additionally reported as step 4 with -11007.
         */
        private fun notifyError(error: Int, errorMsg: String) {
            deliverResult(LoginResult.Error(error, errorMsg))
            if (!userData.checkValid()) {
                val msg = "notifyError lastUser error! uid=${userData.uid}"
                SLog.assertLog("log-login", msg)
                LoginManager.reportLoginEvent(4, false,
                        loginType, -11007, msg)
            }
            // Restore the last user's account data.
            AccountManager.instance.updateUserData(userData)
        }

        /**
         * The only place where confirm-info results reach the callback. Step 2 is reported once
         * per request, and any later result is logged and dropped.
         */
        private fun deliverResult(result: LoginResult) {
            if (resumed.element) {
                SLog.assertLog("log-login", "repeat resume result=$result")
                return
            }
            resumed.element = true
            if (result is LoginResult.Success) {
                LoginManager.reportLoginEvent(2,
                        true, loginType, 0, "confirm-info success.")
            } else {
                // Anything that is not Success is handled as Error here.
                result as LoginResult.Error
                LoginManager.reportLoginEvent(2,
                        false, loginType, result.errorCode, result.errorMsg)
            }
            callback.onResult(result)
        }
    }

    /**
     * Sends one statistics event for a login stage. Every value is turned into a string, and the
     * current network type is added to the parameters.
     */
    fun reportLoginEvent(loginStep: Int, success: Boolean,
                                 loginType: Int, errorCode: Int, errorMsg: String) {
        val params = HashMap<String, String>().apply {
            put("login_step", "$loginStep")
            put("success", "$success")
            put("login_type", "$loginType")
            put("error_code", "$errorCode")
            put("net", NetMonitor.getNetworkType().toString())
            put("msg", errorMsg)
        }
        // Sent right away through reportImmediate rather than queued with other stats.
        StatReporter.reportImmediate("050102066", params)
    }
}
