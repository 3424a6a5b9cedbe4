/*
 * Exposes three AppsFlyer operations over TerraChannel, with a subclass supplying the work. When
 * any subclass is constructed, the init block registers one handler per route. Each handler casts
 * the incoming params to a nullable HashMap, parses it into the request type for that route and
 * calls the matching abstract method. A HostCallback adapter then relays the reply to the
 * channel's ObjectCallback, either as a map or as an error message and code. A request that fails
 * to parse is answered with an error and never reaches the subclass.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel

/**
 * Implementations must call success or onError on the callback they receive, because that adapter
 * is the only path by which a reply reaches the channel caller.
 */
abstract class AppsFlyerBridge {
    abstract fun saveAppsFlyerUid(req: AppsFlyerUidReq, callback: HostCallback<DefaultRes>)
    abstract fun saveAppsFlyerInfo(req: AppsFlyerInfoReq, callback: HostCallback<DefaultRes>)
    abstract fun getAppsFlyerInfo(req: DefaultReq, callback: HostCallback<AppsFlyerInfoRes>)

    /**
     * The registrations run in the superclass constructor, which Kotlin executes before any
     * subclass property initializers.
     */
    init
    {
        TerraChannel.registerHandler(
            "pigeons://AppsFlyerBridge/nativeSaveAppsFlyerUid",
            object : ObjectHandler {
                override fun handle(params: Any?, callback: ObjectCallback) {
                    val request =
                        AppsFlyerUidReq.fromMap(params as HashMap<*, *>?)
                    if (request != null) {
                        saveAppsFlyerUid(request, object : HostCallback<DefaultRes> {
                            override fun success(res: DefaultRes) {
                                // The typed result is flattened with toMap before it crosses the
                                // channel, so the caller only ever receives map data.
                                callback.success(res.toMap())
                            }

                            override fun onError(errorMsg: String?, errorCod: Int) {
                                // The message and code from the implementation are forwarded
                                // unchanged.
                                callback.onError(errorMsg, errorCod)
                            }
                        })
                    } else {
                        // A parse failure is reported with code -1, and saveAppsFlyerUid is not
                        // called.
                        callback.onError("parse res error", -1)
                    }
                }
            })
        TerraChannel.registerHandler(
            "pigeons://AppsFlyerBridge/nativeSaveAppsFlyerInfo",
            object : ObjectHandler {
                override fun handle(params: Any?, callback: ObjectCallback) {
                    val request =
                        AppsFlyerInfoReq.fromMap(params as HashMap<*, *>?)
                    if (request != null) {
                        saveAppsFlyerInfo(request, object : HostCallback<DefaultRes> {
                            override fun success(res: DefaultRes) {
                                callback.success(res.toMap())
                            }

                            override fun onError(errorMsg: String?, errorCod: Int) {
                                callback.onError(errorMsg, errorCod)
                            }
                        })
                    } else {
                        callback.onError("parse res error", -1)
                    }
                }
            })
        TerraChannel.registerHandler(
            "pigeons://AppsFlyerBridge/nativeGetAppsFlyerInfo",
            object : ObjectHandler {
                override fun handle(params: Any?, callback: ObjectCallback) {
                    val request =
                        DefaultReq.fromMap(params as HashMap<*, *>?)
                    if (request != null) {
                        getAppsFlyerInfo(request, object : HostCallback<AppsFlyerInfoRes> {
                            override fun success(res: AppsFlyerInfoRes) {
                                // AppsFlyerInfoRes is turned into a map with its own toMap for the
                                // reply.
                                callback.success(res.toMap())
                            }

                            override fun onError(errorMsg: String?, errorCod: Int) {
                                callback.onError(errorMsg, errorCod)
                            }
                        })
                    } else {
                        callback.onError("parse res error", -1)
                    }
                }
            })
    }
}
