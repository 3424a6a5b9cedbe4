/*
 * Wraps each login server call as a method that builds a request object from its arguments and
 * sends it with doBigoRequest, using the OkHttpClient from HttpLoginConfig. Most methods set the
 * optional security packet on the request's clientInfo after building it; renewCookie passes it to
 * the constructor instead. Each call wraps the caller's callback in an adapter that turns an
 * unwanted rescode into onError and forwards transport errors unchanged. Most methods accept only
 * rescode 200; checkIfRegistered also accepts 404, and thirdPartyLogin checks the rescode of a
 * nested result. HttpLoginConfig.init must run first.
 */
package sg.bigo.httplogin

import sg.bigo.httplogin.x.HttpCallback
import sg.bigo.httplogin.consts.AccountType
import sg.bigo.httplogin.consts.BusinessType
import sg.bigo.httplogin.consts.ClientLanguage
import sg.bigo.httplogin.consts.LoginOptions
import sg.bigo.httplogin.consts.LoginPattern
import sg.bigo.httplogin.consts.PinCodeType
import sg.bigo.httplogin.ext.doBigoRequest
import sg.bigo.httplogin.proto.OAuth
import sg.bigo.httplogin.proto.PCS_CheckIfRegisteredReq
import sg.bigo.httplogin.proto.PCS_CheckIfRegisteredRes
import sg.bigo.httplogin.proto.PCS_ForgetPasswordLoginReq
import sg.bigo.httplogin.proto.PCS_ForgetPasswordLoginRes
import sg.bigo.httplogin.proto.PCS_GetEmailPinCodeReq
import sg.bigo.httplogin.proto.PCS_GetEmailPinCodeRes
import sg.bigo.httplogin.proto.PCS_GetPinCodeReq
import sg.bigo.httplogin.proto.PCS_GetPinCodeRes
import sg.bigo.httplogin.proto.PCS_GetSaltReq
import sg.bigo.httplogin.proto.PCS_GetSaltRes
import sg.bigo.httplogin.proto.PCS_GuestLoginReq
import sg.bigo.httplogin.proto.PCS_GuestLoginRes
import sg.bigo.httplogin.proto.PCS_PasswordLoginReq
import sg.bigo.httplogin.proto.PCS_PasswordLoginRes
import sg.bigo.httplogin.proto.PCS_PasswordRegisterReq
import sg.bigo.httplogin.proto.PCS_PasswordRegisterRes
import sg.bigo.httplogin.proto.PCS_PinCodeLoginReq
import sg.bigo.httplogin.proto.PCS_PinCodeLoginRes
import sg.bigo.httplogin.proto.PCS_RenewCookieReq
import sg.bigo.httplogin.proto.PCS_RenewCookieRes
import sg.bigo.httplogin.proto.PCS_ResetPasswordReq
import sg.bigo.httplogin.proto.PCS_ResetPasswordRes
import sg.bigo.httplogin.proto.PCS_ThirdPartyLoginGettingExtrasReq
import sg.bigo.httplogin.proto.PCS_ThirdPartyLoginGettingExtrasRes
import sg.bigo.httplogin.proto.PCS_ThirdPartyLoginReq

/*
 * Bigo Http Login API
 */
object LoginApi {
    // Callers reach the object as LoginApi.instance.
    @JvmField val instance = this

    /**
     * Builds the request with no arguments, so the security packet is the only input the caller
     * controls.
     */
    fun guestLogin(securityPacket: String?, callback: HttpCallback<PCS_GuestLoginRes>) {
        val req = PCS_GuestLoginReq()
        // When the packet is null, setSecurityPacket is never called and clientInfo keeps whatever
        // the request set up by default.
        if (securityPacket != null) {
            req.clientInfo.setSecurityPacket(securityPacket)
        }
        // getOkHttpClient is evaluated as an argument before doBigoRequest runs, so before init it
        // throws straight to the caller of guestLogin and the callback is never invoked.
        doBigoRequest(
            HttpLoginConfig.getOkHttpClient(),
            req,
            object : HttpCallback<PCS_GuestLoginRes>() {
                // A parsed response can still be a failure: with rescode 403 the caller gets
                // onError(403, body, Exception("login server error!")), and only rescode 200
                // reaches onSuccess.
                override fun onSuccess(res: PCS_GuestLoginRes, bodyString: String) {
                    if (res.rescode != 200) {
                        // The new Exception carries only a fixed message; the raw body string is
                        // the caller's source for server detail.
                        callback.onError(res.rescode, bodyString, Exception("login server error!"))
                    } else {
                        callback.onSuccess(res, bodyString)
                    }
                }

                // Transport and parsing failures arrive here and are passed through unchanged, so
                // callers see both kinds of failure through the same onError.
                override fun onError(code: Int, message: String?, throwable: Throwable) {
                    callback.onError(code, message, throwable)
                }
            }
        )
    }

    /**
     * The request constructor takes phone, then language, then business type by position, while
     * this method lists busType before language.
     */
    fun getPinCode(
        phone: Long,
        busType: BusinessType,
        withFlag: Boolean,
        language: ClientLanguage,
        securityPacket: String?,
        callback: HttpCallback<PCS_GetPinCodeRes>
    ) {
        // Only flagBit0 is set on LoginOptions, and its bitmask becomes opt. Other option bits come
        // from the LoginOptions defaults.
        val req = PCS_GetPinCodeReq(
            phone,
            language.value,
            busType.value,
            bitflag = LoginOptions(
                flagBit0 = withFlag
            ).toBitmask()
        )
        // Same rule as in guestLogin: a null packet leaves clientInfo unchanged.
        if (securityPacket != null) {
            req.clientInfo.setSecurityPacket(securityPacket)
        }
        doBigoRequest(
            HttpLoginConfig.getOkHttpClient(),
            req,
            object : HttpCallback<PCS_GetPinCodeRes>() {
                // Any rescode other than 200, for example 500, becomes onError(500, body, ...).
                override fun onSuccess(res: PCS_GetPinCodeRes, bodyString: String) {
                    if (res.rescode != 200) {
                        callback.onError(res.rescode, bodyString, Exception("login server error!"))
                    } else {
                        callback.onSuccess(res, bodyString)
                    }
                }

                override fun onError(code: Int, message: String?, throwable: Throwable) {
                    callback.onError(code, message, throwable)
                }
            }
        )
    }

    fun pinCodeLogin(
        loginPattern: LoginPattern,
        phone: Long,
        pinCode: Int,
        securityPacket: String?,
        callback: HttpCallback<PCS_PinCodeLoginRes>
    ) {
        // The constructor takes phone, pinCode, pattern, while this method lists the pattern first.
        // phone is a Long, but pinCode and the pattern value are both Ints, so swapping those two
        // would still compile.
        val req = PCS_PinCodeLoginReq(phone, pinCode, loginPattern.value)
        // A non-null packet is written into the request's clientInfo before the request is sent.
        if (securityPacket != null) {
            req.clientInfo.setSecurityPacket(securityPacket)
        }
        doBigoRequest(
            HttpLoginConfig.getOkHttpClient(),
            req,
            object : HttpCallback<PCS_PinCodeLoginRes>() {
                // The check is the same exact-200 rule as in guestLogin.
                override fun onSuccess(res: PCS_PinCodeLoginRes, bodyString: String) {
                    if (res.rescode != 200) {
                        callback.onError(res.rescode, bodyString, Exception("login server error!"))
                    } else {
                        callback.onSuccess(res, bodyString)
                    }
                }

                override fun onError(code: Int, message: String?, throwable: Throwable) {
                    callback.onError(code, message, throwable)
                }
            }
        )
    }

    /**
     * Builds an OAuth payload from the three strings, wraps the login request in a GettingExtras
     * request, and judges success by the nested result's rescode.
     */
    fun thirdPartyLogin(
        accountType: AccountType,
        loginPattern: LoginPattern,
        id: String?,
        code: String?,
        codeVerifier: String?,
        securityPacket: String?,
        callback: HttpCallback<PCS_ThirdPartyLoginGettingExtrasRes>
    ) {
        // From here on, accountType is the Int value and no longer the enum parameter.
        val accountType = accountType.value
        val loginPatternValue = loginPattern.value
        // Null strings become empty strings, so OAuth always gets non-null values. For example, id
        // null, code "abc" and codeVerifier null give OAuth("abc", "", "").
        val safeId = id ?: ""
        val safeCode = code ?: ""
        val safeVerifier = codeVerifier ?: ""
        // The constructor order is code, verifier, id, which differs from this method's parameter
        // order of id, code, codeVerifier.
        val oauth = OAuth(safeCode, safeVerifier, safeId)
        val req = PCS_ThirdPartyLoginReq(accountType, oauth, loginPatternValue)

        // The outer request is what gets sent; the login request travels inside it.
        val finalReq = PCS_ThirdPartyLoginGettingExtrasReq(req)

        if (securityPacket != null) {
            // The packet is set on the inner request's clientInfo, reached through finalReq.req.
            finalReq.req.clientInfo.setSecurityPacket(securityPacket)
        }

        doBigoRequest(
            HttpLoginConfig.getOkHttpClient(),
            finalReq,
            object : HttpCallback<PCS_ThirdPartyLoginGettingExtrasRes>() {
                // If res.res is null, the safe call yields null, which is not 200, so this branch
                // runs. A nested rescode of 500 gives onError(500, ...).
                override fun onSuccess(res: PCS_ThirdPartyLoginGettingExtrasRes, bodyString: String) {
                    if (res.res?.rescode != 200) {
                        // When there is no nested result, the code falls back to 0. For example,
                        // res.res null gives onError(0, body, ...).
                        callback.onError(res.res?.rescode ?: 0, bodyString, Exception("login server error!"))
                    } else {
                        // The whole wrapper response is passed on only when the nested rescode is
                        // exactly 200.
                        callback.onSuccess(res, bodyString)
                    }
                }

                override fun onError(code: Int, message: String?, throwable: Throwable) {
                    callback.onError(code, message, throwable)
                }
            }
        )
    }

    // 检查账号是否已注册
    fun checkIfRegistered(
        account: String,
        accountType: AccountType,
        securityPacket: String?,
        callback: HttpCallback<PCS_CheckIfRegisteredRes>
    ) {
        // The account string is paired with the enum's value to tell the server what kind of
        // identifier it is.
        val req = PCS_CheckIfRegisteredReq(account, accountType.value)
        if (securityPacket != null) {
            req.clientInfo.setSecurityPacket(securityPacket)
        }
        doBigoRequest(
            HttpLoginConfig.getOkHttpClient(),
            req,
            object : HttpCallback<PCS_CheckIfRegisteredRes>() {
                override fun onSuccess(res: PCS_CheckIfRegisteredRes, bodyString: String) {
                    // 404 means "not registered" and is passed on as a normal result
                    if (res.rescode != 200 && res.rescode != 404) {
                        // For example, rescode 500 lands here. Because both 200 and 404 go to
                        // onSuccess, callers must read res.rescode to tell a registered account
                        // from an unregistered one.
                        callback.onError(res.rescode, bodyString, Exception("check login not found"))
                    } else {
                        callback.onSuccess(res, bodyString)
                    }
                }

                override fun onError(code: Int, message: String?, throwable: Throwable) {
                    callback.onError(code, message, throwable)
                }
            }
        )
    }

    // 密码登录
    fun passwordLogin(
        account: String,
        password: String,
        securityPacket: String?,
        accountType: AccountType,
        loginPattern: LoginPattern,
        callback: HttpCallback<PCS_PasswordLoginRes>
    ) {
        // Named arguments bind each value to its field regardless of constructor order. The
        // password string is passed on unchanged by this method.
        val req = PCS_PasswordLoginReq(
            account = account,
            type = accountType.value,
            password = password,
            loginPattern = loginPattern.value
        )
        if (securityPacket != null) {
            req.clientInfo.setSecurityPacket(securityPacket)
        }
        doBigoRequest(
            HttpLoginConfig.getOkHttpClient(),
            req,
            object : HttpCallback<PCS_PasswordLoginRes>() {
                override fun onSuccess(res: PCS_PasswordLoginRes, bodyString: String) {
                    if (res.rescode != 200) {
                        // Failures use the message "password login error", which
                        // forgetPasswordLogin also uses.
                        callback.onError(res.rescode, bodyString, Exception("password login error"))
                    } else {
                        callback.onSuccess(res, bodyString)
                    }
                }

                override fun onError(code: Int, message: String?, throwable: Throwable) {
                    callback.onError(code, message, throwable)
                }
            }
        )
    }

    // 密码注册
    fun passwordRegister(
        account: String,
        password: String,
        accountType: AccountType,
        salt: String,
        loginPattern: LoginPattern,
        securityPacket: String?,
        option: Int,
        callback: HttpCallback<PCS_PasswordRegisterRes>
    ) {
        // Salt and option come from the caller; this method does not call getSalt. option is sent
        // as check_option.
        val req = PCS_PasswordRegisterReq(
            account = account,
            type = accountType.value,
            password = password,
            loginPattern = loginPattern.value,
            salt = salt,
            check_option = option
        )
        if (securityPacket != null) {
            req.clientInfo.setSecurityPacket(securityPacket)
        }
        doBigoRequest(
            HttpLoginConfig.getOkHttpClient(),
            req,
            object : HttpCallback<PCS_PasswordRegisterRes>() {
                override fun onSuccess(res: PCS_PasswordRegisterRes, bodyString: String) {
                    if (res.rescode != 200) {
                        // Only rescode 200 reaches onSuccess; every other code becomes onError
                        // with the raw body.
                        callback.onError(res.rescode, bodyString, Exception("password register error"))
                    } else {
                        callback.onSuccess(res, bodyString)
                    }
                }

                override fun onError(code: Int, message: String?, throwable: Throwable) {
                    callback.onError(code, message, throwable)
                }
            }
        )
    }

    // 重置密码
    fun resetPassword(
        uid: Long,
        password: String,
        newPassword: String,
        salt: String,
        securityPacket: String?,
        callback: HttpCallback<PCS_ResetPasswordRes>
    ) {
        // Arguments are positional in the same order as this method's parameters. password and
        // newPassword are both Strings, so swapping them would still compile.
        val req = PCS_ResetPasswordReq(uid, password, newPassword, salt)
        if (securityPacket != null) {
            req.clientInfo.setSecurityPacket(securityPacket)
        }
        doBigoRequest(
            HttpLoginConfig.getOkHttpClient(),
            req,
            object : HttpCallback<PCS_ResetPasswordRes>() {
                override fun onSuccess(res: PCS_ResetPasswordRes, bodyString: String) {
                    if (res.rescode != 200) {
                        // Non-200 rescodes go to onError with the raw body.
                        callback.onError(res.rescode, bodyString, Exception("reset password  error"))
                    } else {
                        callback.onSuccess(res, bodyString)
                    }
                }

                override fun onError(code: Int, message: String?, throwable: Throwable) {
                    callback.onError(code, message, throwable)
                }
            }
        )
    }

    // 获取email验证码
    fun getEmailPinCode(emailAddress: String, pinCodeType: PinCodeType, securityPacket: String?, callback: HttpCallback<PCS_GetEmailPinCodeRes>) {
        // pinCodeType is sent as its value, alongside the address.
        val req = PCS_GetEmailPinCodeReq(emailAddress, pinCodeType.value)
        if (securityPacket != null) {
            req.clientInfo.setSecurityPacket(securityPacket)
        }
        doBigoRequest(
            HttpLoginConfig.getOkHttpClient(),
            req,
            object : HttpCallback<PCS_GetEmailPinCodeRes>() {
                override fun onSuccess(res: PCS_GetEmailPinCodeRes, bodyString: String) {
                    if (res.rescode != 200) {
                        // Only rescode 200 is a success here.
                        callback.onError(res.rescode, bodyString, Exception("get email pin code error"))
                    } else {
                        callback.onSuccess(res, bodyString)
                    }
                }

                override fun onError(code: Int, message: String?, throwable: Throwable) {
                    callback.onError(code, message, throwable)
                }
            }
        )
    }

    // 忘记密码登录
    fun forgetPasswordLogin(
        account: String,
        accountType: AccountType,
        pinCode: String,
        newPassword: String,
        salt: String,
        securityPacket: String?,
        callback: HttpCallback<PCS_ForgetPasswordLoginRes>
    ) {
        // The camelCase parameters are bound by name to snake_case fields. Here the pin code is a
        // String, while pinCodeLogin takes an Int.
        val req = PCS_ForgetPasswordLoginReq(
            account = account,
            account_type = accountType.value,
            pincode = pinCode,
            new_password = newPassword,
            salt = salt
        )
        if (securityPacket != null) {
            req.clientInfo.setSecurityPacket(securityPacket)
        }
        doBigoRequest(
            HttpLoginConfig.getOkHttpClient(),
            req,
            object : HttpCallback<PCS_ForgetPasswordLoginRes>() {
                override fun onSuccess(res: PCS_ForgetPasswordLoginRes, bodyString: String) {
                    if (res.rescode != 200) {
                        // This message is the same as passwordLogin's, so the exception text alone
                        // does not show which call failed; the code and body do.
                        callback.onError(res.rescode, bodyString, Exception("password login error"))
                    } else {
                        callback.onSuccess(res, bodyString)
                    }
                }

                override fun onError(code: Int, message: String?, throwable: Throwable) {
                    callback.onError(code, message, throwable)
                }
            }
        )
    }

    // 获取Salt
    fun getSalt(flag: Boolean, account: String, accountType: AccountType, securityPacket: String?, callback: HttpCallback<PCS_GetSaltRes>) {
        // flag is the first positional argument, ahead of account and the account type value.
        val req = PCS_GetSaltReq(flag, account, accountType.value)
        if (securityPacket != null) {
            req.clientInfo.setSecurityPacket(securityPacket)
        }
        doBigoRequest(
            HttpLoginConfig.getOkHttpClient(),
            req,
            object : HttpCallback<PCS_GetSaltRes>() {
                override fun onSuccess(res: PCS_GetSaltRes, bodyString: String) {
                    if (res.rescode != 200) {
                        // A non-200 rescode becomes onError, so onSuccess always sees rescode 200.
                        callback.onError(res.rescode, bodyString, Exception("get Salt error"))
                    } else {
                        callback.onSuccess(res, bodyString)
                    }
                }

                override fun onError(code: Int, message: String?, throwable: Throwable) {
                    callback.onError(code, message, throwable)
                }
            }
        )
    }

    // 续期
    fun renewCookie(uid: Long, type: Int, securityPacket: String?, callback: HttpCallback<PCS_RenewCookieRes>) {
        // A non-200 rescode is mapped to onError, as in the other methods. The packet goes in
        // through the constructor, even when it is null, instead of through setSecurityPacket.
        doBigoRequest(
            HttpLoginConfig.getOkHttpClient(),
            PCS_RenewCookieReq(uid, type, securityPacket),
            object : HttpCallback<PCS_RenewCookieRes>() {
                // uid and type are sent as given; type is a raw Int here rather than an enum
                // value.
                override fun onSuccess(res: PCS_RenewCookieRes, bodyString: String) {
                    if (res.rescode != 200) {
                        callback.onError(res.rescode, bodyString, Exception("renew cookie error"))
                    } else {
                        callback.onSuccess(res, bodyString)
                    }
                }

                override fun onError(code: Int, message: String?, throwable: Throwable) {
                    callback.onError(code, message, throwable)
                }
            }
        )
    }
}
