package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel
import java.util.HashMap

abstract class LoginBridge {
    /**
     * Registration runs in the base-class constructor, before any subclass property initializers.
     * A message dispatched before construction finished would therefore reach overrides whose
     * fields are still unset. Every new instance registers the same routes again.
     */
    init {
        // All 14 routes follow one pattern. When the parser gives null they reply with the fixed
        // parse error and -1; otherwise they delegate and forward the host's success or error.
        TerraChannel.registerHandler(
            "pigeons://LoginBridge/nativeCheckLogin",
            object : ObjectHandler {
                // The payload arrives untyped. The cast below accepts null or a HashMap, and any
                // other type throws ClassCastException inside handle before result is answered.
                override fun handle(o: Any?, result: ObjectCallback) {
                    // CheckLoginReq is built with create rather than fromMap, and whatever that
                    // factory returns null for is reported back as a parse failure.
                    val req = CheckLoginReq.create(o as HashMap<*, *>?)
                    if (req != null) {
                        // The anonymous HostCallback is the only link back to result. success
                        // sends res.toMap(), and onError passes msg and code through untouched, so
                        // the channel gets exactly what the host reports.
                        checkLogin(req, object : HostCallback<UserInfo> {
                            override fun success(res: UserInfo) {
                                result.success(res.toMap())
                            }

                            override fun onError(msg: String?, code: Int) {
                                result.onError(msg, code)
                            }
                        })
                    } else {
                        // On this branch the request never reaches checkLogin. KickOffCallback and
                        // SettingUpdateCallback use the same -1 for their own parse failures.
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://LoginBridge/nativeGuestLogin",
            object : ObjectHandler {
                override fun handle(o: Any?, result: ObjectCallback) {
                    // Guest login parses the generic DefaultReq, the same request type the
                    // nativeGetUserData route uses.
                    val req = DefaultReq.fromMap(o as HashMap<*, *>?)
                    if (req != null) {
                        // Like checkLogin, guestLogin answers with a bare UserInfo map rather than
                        // a LoginRes, so no isRegistration flag is sent on this route.
                        guestLogin(req, object : HostCallback<UserInfo> {
                            override fun success(res: UserInfo) {
                                result.success(res.toMap())
                            }

                            override fun onError(msg: String?, code: Int) {
                                result.onError(msg, code)
                            }
                        })
                    } else {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://LoginBridge/nativeGetPinCode",
            object : ObjectHandler {
                override fun handle(o: Any?, result: ObjectCallback) {
                    val req = GetPinCodeReq.fromMap(o as HashMap<*, *>?)
                    if (req != null) {
                        // This route answers with GetPinCodeRes and returns no user data.
                        getPinCode(req, object : HostCallback<GetPinCodeRes> {
                            override fun success(res: GetPinCodeRes) {
                                result.success(res.toMap())
                            }

                            override fun onError(msg: String?, code: Int) {
                                result.onError(msg, code)
                            }
                        })
                    } else {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://LoginBridge/nativePinCodeLogin",
            object : ObjectHandler {
                override fun handle(o: Any?, result: ObjectCallback) {
                    val req = PinCodeLoginReq.fromMap(o as HashMap<*, *>?)
                    if (req != null) {
                        pinCodeLogin(req, object : HostCallback<LoginRes> {
                            override fun success(res: LoginRes) {
                                // The caller receives a map shaped like {userInfo: {...},
                                // isRegistration: true}, built by LoginRes.toMap.
                                result.success(res.toMap())
                            }

                            override fun onError(msg: String?, code: Int) {
                                result.onError(msg, code)
                            }
                        })
                    } else {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://LoginBridge/nativeImoLogin",
            object : ObjectHandler {
                override fun handle(o: Any?, result: ObjectCallback) {
                    // ImoLoginReq, like CheckLoginReq and UserInfoJsonReq, is parsed with create
                    // instead of fromMap.
                    val req = ImoLoginReq.create(o as HashMap<*, *>?)
                    if (req != null) {
                        imoLogin(req, object : HostCallback<LoginRes> {
                            override fun success(res: LoginRes) {
                                result.success(res.toMap())
                            }

                            override fun onError(msg: String?, code: Int) {
                                result.onError(msg, code)
                            }
                        })
                    } else {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://LoginBridge/nativeAppleLogin",
            object : ObjectHandler {
                override fun handle(o: Any?, result: ObjectCallback) {
                    // The Apple, Facebook, Google and email logins all reply with LoginRes and
                    // differ only in the request type each parser builds.
                    val req = AppleLoginReq.fromMap(o as HashMap<*, *>?)
                    if (req != null) {
                        appleLogin(req, object : HostCallback<LoginRes> {
                            override fun success(res: LoginRes) {
                                result.success(res.toMap())
                            }

                            override fun onError(msg: String?, code: Int) {
                                result.onError(msg, code)
                            }
                        })
                    } else {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://LoginBridge/nativeFacebookLogin",
            object : ObjectHandler {
                override fun handle(o: Any?, result: ObjectCallback) {
                    // FaceBookLoginReq.fromMap rejects only a null or empty map. A payload such as
                    // {"other": 1} still reaches facebookLogin, with visitorUid null.
                    val req = FaceBookLoginReq.fromMap(o as HashMap<*, *>?)
                    if (req != null) {
                        facebookLogin(req, object : HostCallback<LoginRes> {
                            override fun success(res: LoginRes) {
                                result.success(res.toMap())
                            }

                            override fun onError(msg: String?, code: Int) {
                                result.onError(msg, code)
                            }
                        })
                    } else {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://LoginBridge/nativeGoogleLogin",
            object : ObjectHandler {
                override fun handle(o: Any?, result: ObjectCallback) {
                    // Google login parses a GoogleLoginReq, which carries only visitorUid.
                    val req = GoogleLoginReq.fromMap(o as HashMap<*, *>?)
                    if (req != null) {
                        googleLogin(req, object : HostCallback<LoginRes> {
                            override fun success(res: LoginRes) {
                                result.success(res.toMap())
                            }

                            override fun onError(msg: String?, code: Int) {
                                result.onError(msg, code)
                            }
                        })
                    } else {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://LoginBridge/nativeEmailLogin",
            object : ObjectHandler {
                override fun handle(o: Any?, result: ObjectCallback) {
                    val req = EmailLoginReq.fromMap(o as HashMap<*, *>?)
                    if (req != null) {
                        emailLogin(req, object : HostCallback<LoginRes> {
                            override fun success(res: LoginRes) {
                                result.success(res.toMap())
                            }

                            override fun onError(msg: String?, code: Int) {
                                result.onError(msg, code)
                            }
                        })
                    } else {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://LoginBridge/nativeResetPassword",
            object : ObjectHandler {
                override fun handle(o: Any?, result: ObjectCallback) {
                    val req = ResetPasswordReq.fromMap(o as HashMap<*, *>?)
                    if (req != null) {
                        // resetPassword and forgetPasswordLogin answer with DefaultRes only, so
                        // neither route returns a LoginRes or UserInfo despite the login in one
                        // name.
                        resetPassword(req, object : HostCallback<DefaultRes> {
                            override fun success(res: DefaultRes) {
                                result.success(res.toMap())
                            }

                            override fun onError(msg: String?, code: Int) {
                                result.onError(msg, code)
                            }
                        })
                    } else {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://LoginBridge/nativeForgetPasswordLogin",
            object : ObjectHandler {
                override fun handle(o: Any?, result: ObjectCallback) {
                    val req = ForgetPasswordLoginReq.fromMap(o as HashMap<*, *>?)
                    if (req != null) {
                        forgetPasswordLogin(req, object : HostCallback<DefaultRes> {
                            override fun success(res: DefaultRes) {
                                result.success(res.toMap())
                            }

                            override fun onError(msg: String?, code: Int) {
                                result.onError(msg, code)
                            }
                        })
                    } else {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://LoginBridge/nativeEmailPincode",
            object : ObjectHandler {
                override fun handle(o: Any?, result: ObjectCallback) {
                    // The route is named nativeEmailPincode but dispatches to emailPincodeLogin
                    // with a GetEmailPinCodeReq. When any of these three names changes, the others
                    // must be kept in step by hand.
                    val req = GetEmailPinCodeReq.fromMap(o as HashMap<*, *>?)
                    if (req != null) {
                        emailPincodeLogin(req, object : HostCallback<DefaultRes> {
                            override fun success(res: DefaultRes) {
                                result.success(res.toMap())
                            }

                            override fun onError(msg: String?, code: Int) {
                                result.onError(msg, code)
                            }
                        })
                    } else {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://LoginBridge/nativeGetUserData",
            object : ObjectHandler {
                override fun handle(o: Any?, result: ObjectCallback) {
                    // This is DefaultReq again. The route differs from nativeGuestLogin only in
                    // the host method called and the reply type.
                    val req = DefaultReq.fromMap(o as HashMap<*, *>?)
                    if (req != null) {
                        // This path replies with UserData, sent as its map.
                        getUserData(req, object : HostCallback<UserData> {
                            override fun success(res: UserData) {
                                result.success(res.toMap())
                            }

                            override fun onError(msg: String?, code: Int) {
                                result.onError(msg, code)
                            }
                        })
                    } else {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://LoginBridge/nativeUpdateUserInfo",
            object : ObjectHandler {
                override fun handle(o: Any?, result: ObjectCallback) {
                    // UserInfoJsonReq is built with create, and a successful update answers with
                    // DefaultRes rather than the updated user.
                    val req = UserInfoJsonReq.create(o as HashMap<*, *>?)
                    if (req != null) {
                        updateUserInfo(req, object : HostCallback<DefaultRes> {
                            override fun success(res: DefaultRes) {
                                result.success(res.toMap())
                            }

                            override fun onError(msg: String?, code: Int) {
                                result.onError(msg, code)
                            }
                        })
                    } else {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
    }

    /**
     * Sends outward instead of handling an incoming call. The request is serialized with toMap and
     * posted to the flutterKickOff route, and the reply is decoded by KickOffCallback. A null
     * callback is allowed, and then the reply and any error are dropped.
     */
    fun kickOff(req: DefaultReq, callback: Callback<DefaultRes>?) {
        TerraChannel.sendObject(
            "pigeons://LoginBridge/flutterKickOff",
            req.toMap(),
            KickOffCallback(callback)
        )
    }

    /**
     * Each host method receives a callback that is this class's only way to answer the channel.
     * The handler sends nothing else, so if the host calls neither success nor onError the request
     * stays unanswered.
     */
    abstract fun checkLogin(req: CheckLoginReq, callback: HostCallback<UserInfo>)
    abstract fun guestLogin(req: DefaultReq, callback: HostCallback<UserInfo>)
    abstract fun getPinCode(req: GetPinCodeReq, callback: HostCallback<GetPinCodeRes>)
    abstract fun pinCodeLogin(req: PinCodeLoginReq, callback: HostCallback<LoginRes>)
    abstract fun imoLogin(req: ImoLoginReq, callback: HostCallback<LoginRes>)
    abstract fun appleLogin(req: AppleLoginReq, callback: HostCallback<LoginRes>)
    abstract fun facebookLogin(req: FaceBookLoginReq, callback: HostCallback<LoginRes>)
    abstract fun googleLogin(req: GoogleLoginReq, callback: HostCallback<LoginRes>)
    abstract fun emailLogin(req: EmailLoginReq, callback: HostCallback<LoginRes>)
    abstract fun resetPassword(req: ResetPasswordReq, callback: HostCallback<DefaultRes>)
    abstract fun forgetPasswordLogin(req: ForgetPasswordLoginReq, callback: HostCallback<DefaultRes>)
    abstract fun emailPincodeLogin(req: GetEmailPinCodeReq, callback: HostCallback<DefaultRes>)
    abstract fun getUserData(req: DefaultReq, callback: HostCallback<UserData>)
    abstract fun updateUserInfo(req: UserInfoJsonReq, callback: HostCallback<DefaultRes>)
}
