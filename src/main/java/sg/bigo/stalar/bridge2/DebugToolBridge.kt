/*
 * Exposes debug operations to the Flutter side, and sends one request the other way. The init
 * block of each instance registers nine TerraChannel handlers. Each handler turns the incoming
 * params map into a request object, calls the matching abstract method, and adapts its
 * HostCallback into the channel's ObjectCallback: on success it sends the response's toMap(), and
 * on error it passes msg and code through unchanged. A request that parses to null is answered
 * with onError("parse res error", -1), and the abstract method is not called. getSupportToolLog
 * sends a SupportToolEvent map over the channel and hands the reply to SupportLogCallback.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel

/**
 * Subclasses supply the native_trigger methods. The channel result is answered only through the
 * HostCallback given to them, so an implementation that calls neither success nor onError leaves
 * the incoming call unanswered by this class.
 */
abstract class DebugToolBridge {

    // native_trigger
    abstract fun uploadLog(req: DefaultReq, callback: HostCallback<DefaultRes>)

    // native_trigger
    abstract fun triggerJavaCrash(req: DefaultReq, callback: HostCallback<DefaultRes>)

    // native_trigger
    abstract fun setDebugCountryCode(req: SetDebugCountryCode, callback: HostCallback<DefaultRes>)

    // native_trigger
    abstract fun setLocalIpCountryCode(req: SetDebugCountryCode, callback: HostCallback<DefaultRes>)

    // native_trigger
    abstract fun switchEnv(req: DefaultReq, callback: HostCallback<DefaultRes>)
	
	// native_trigger
	abstract fun switchSettingsEnv(req: SettingsEnv, callback: HostCallback<DefaultRes>)

	// native_trigger
	abstract fun switchOverwallEnv(req: OverwallEnv, callback: HostCallback<DefaultRes>)

    // native_trigger
    abstract fun setWebLogSwitch(req: WebLogSwitch, callback: HostCallback<WebLogServerUrl>)

    // native_trigger
    abstract fun setSupportToolSwitch(req: SupportToolSwitch, callback: HostCallback<SupportToolPort>)

    // flutter_trigger
    fun getSupportToolLog(req: SupportToolEvent, callback: Callback<DefaultRes?>?) {
        // Nothing in init calls this; it runs only when invoked. SupportLogCallback turns a null
        // or unparsable reply into onError -1, and it reports nothing when callback is null.
        TerraChannel.sendObject(
            "pigeons://DebugToolBridge/flutterGetSupportToolLog",
            req.toMap(),
            SupportLogCallback(
                callback
            )
        )
    }

    /**
     * Runs in the base-class constructor, before any subclass property initializers. The abstract
     * methods are not called here, only later from inside handle. Every instance created registers
     * all nine channel names again.
     */
    init {
        // Each handler below follows the same three steps: parse params, call the abstract method,
        // and relay its reply. Only the request type, the response type and the method called
        // change from one handler to the next.
        TerraChannel.registerHandler("pigeons://DebugToolBridge/nativeUploadLog", object : ObjectHandler {
            override fun handle(params: Any?, result: ObjectCallback) {
                // params must be null or a HashMap. Any other type makes the as-cast throw
                // ClassCastException out of handle, instead of reaching result.onError.
                DefaultReq.fromMap(params as HashMap<*, *>?)?.let {
                    // The anonymous HostCallback is the only link back to result. success(res)
                    // sends res.toMap(), and onError relays msg and code as given.
                    uploadLog(it, object : HostCallback<DefaultRes> {
                        override fun success(res: DefaultRes) {
                            result.success(res.toMap())
                        }

                        override fun onError(msg: String?, code: Int) {
                            result.onError(msg, code)
                        }
                    })

                } ?: run {
                    // Reached when fromMap returns null, for example when params is null. The
                    // caller then gets code -1, and uploadLog is not invoked.
                    result.onError("parse res error", -1)
                }

            }
        })

        // The channel name nativeJavaCrash maps to triggerJavaCrash, so the name here and the
        // method name differ.
        TerraChannel.registerHandler("pigeons://DebugToolBridge/nativeJavaCrash", object : ObjectHandler {
            override fun handle(params: Any?, result: ObjectCallback) {
                DefaultReq.fromMap(params as HashMap<*, *>?)?.let {
                    triggerJavaCrash(it, object : HostCallback<DefaultRes> {
                        override fun success(res: DefaultRes) {
                            result.success(res.toMap())
                        }

                        override fun onError(msg: String?, code: Int) {
                            result.onError(msg, code)
                        }
                    })

                } ?: run {
                    result.onError("parse res error", -1)
                }

            }
        })

        // Parses a SetDebugCountryCode request, the same request type that the
        // nativeSetDebugLocalIPCountryCode handler uses.
        TerraChannel.registerHandler("pigeons://DebugToolBridge/nativeSetDebugCountryCode", object : ObjectHandler {
            override fun handle(params: Any?, result: ObjectCallback) {
                SetDebugCountryCode.fromMap(params as HashMap<*, *>?)?.let {
                    setDebugCountryCode(it, object : HostCallback<DefaultRes> {
                        override fun success(res: DefaultRes) {
                            result.success(res.toMap())
                        }

                        override fun onError(msg: String?, code: Int) {
                            result.onError(msg, code)
                        }
                    })

                } ?: run {
                    result.onError("parse res error", -1)
                }

            }
        })

        // The channel name nativeSetDebugLocalIPCountryCode maps to setLocalIpCountryCode. This
        // handler and the previous one share a request type, so only the channel name decides
        // which method runs.
        TerraChannel.registerHandler("pigeons://DebugToolBridge/nativeSetDebugLocalIPCountryCode", object : ObjectHandler {
            override fun handle(params: Any?, result: ObjectCallback) {
                SetDebugCountryCode.fromMap(params as HashMap<*, *>?)?.let {
                    setLocalIpCountryCode(it, object : HostCallback<DefaultRes> {
                        override fun success(res: DefaultRes) {
                            result.success(res.toMap())
                        }

                        override fun onError(msg: String?, code: Int) {
                            result.onError(msg, code)
                        }
                    })

                } ?: run {
                    result.onError("parse res error", -1)
                }

            }
        })

        // Takes a plain DefaultReq. The settings and overwall variants below parse their own
        // request types instead.
        TerraChannel.registerHandler("pigeons://DebugToolBridge/nativeSwitchEnv", object : ObjectHandler {
            override fun handle(params: Any?, result: ObjectCallback) {
                DefaultReq.fromMap(params as HashMap<*, *>?)?.let {
                    switchEnv(it, object : HostCallback<DefaultRes> {
                        override fun success(res: DefaultRes) {
                            result.success(res.toMap())
                        }

                        override fun onError(msg: String?, code: Int) {
                            result.onError(msg, code)
                        }
                    })

                } ?: run {
                    result.onError("parse res error", -1)
                }

            }
        })
		
		// Parses a SettingsEnv request and calls switchSettingsEnv, replying with a DefaultRes
		// map.
		TerraChannel.registerHandler("pigeons://DebugToolBridge/nativeSwitchSettingsEnv", object : ObjectHandler {
            override fun handle(params: Any?, result: ObjectCallback) {
                SettingsEnv.fromMap(params as HashMap<*, *>?)?.let {
                    switchSettingsEnv(it, object : HostCallback<DefaultRes> {
                        override fun success(res: DefaultRes) {
							result.success(res.toMap())
                        }

                        override fun onError(msg: String?, code: Int) {
                            result.onError(msg, code)
                        }
                    })

                } ?: run {
                    result.onError("parse res error", -1)
                }

            }
        })

		// Parses an OverwallEnv request and calls switchOverwallEnv, replying with a DefaultRes
		// map.
		TerraChannel.registerHandler("pigeons://DebugToolBridge/nativeSwitchOverwallEnv", object : ObjectHandler {
            override fun handle(params: Any?, result: ObjectCallback) {
                OverwallEnv.fromMap(params as HashMap<*, *>?)?.let {
                    switchOverwallEnv(it, object : HostCallback<DefaultRes> {
                        override fun success(res: DefaultRes) {
							result.success(res.toMap())
                        }

                        override fun onError(msg: String?, code: Int) {
                            result.onError(msg, code)
                        }
                    })

                } ?: run {
                    result.onError("parse res error", -1)
                }

            }
        })

        // This is the only handler whose request is read with parse rather than fromMap. It
        // replies with a WebLogServerUrl map instead of a DefaultRes.
        TerraChannel.registerHandler("pigeons://DebugToolBridge/nativeWebLogSwitch", object : ObjectHandler {
            override fun handle(params: Any?, result: ObjectCallback) {
                // WebLogSwitch.parse returns null only for a null or empty map, so {} gets "parse
                // res error" -1. A map such as {"value": "on"} still yields WebLogSwitch(null) and
                // reaches setWebLogSwitch.
                WebLogSwitch.parse(params as HashMap<*, *>?)?.let {
                    setWebLogSwitch(it, object : HostCallback<WebLogServerUrl> {
                        override fun success(res: WebLogServerUrl) {
                            result.success(res.toMap())
                        }

                        override fun onError(msg: String?, code: Int) {
                            result.onError(msg, code)
                        }
                    })

                } ?: run {
                    result.onError("parse res error", -1)
                }

            }
        })

        // Replies with a SupportToolPort map rather than a DefaultRes.
        TerraChannel.registerHandler("pigeons://DebugToolBridge/nativeSupportToolSwitch", object : ObjectHandler {
            override fun handle(params: Any?, result: ObjectCallback) {
                SupportToolSwitch.fromMap(params as HashMap<*, *>?)?.let {
                    setSupportToolSwitch(it, object : HostCallback<SupportToolPort> {
                        override fun success(res: SupportToolPort) {
                            result.success(res.toMap())
                        }

                        override fun onError(msg: String?, code: Int) {
                            result.onError(msg, code)
                        }
                    })

                } ?: run {
                    result.onError("parse res error", -1)
                }

            }
        })

    }
}
