/*
 * Lets Flutter ask the native side to open a support URL scheme, a market page or an intent. Every
 * instance's init block registers three TerraChannel handlers, and all three parse the params map
 * as an OpenIntentReq. Each handler calls the matching abstract method with a HostCallback that
 * sends the DefaultRes's toMap() back on success and relays msg and code on error. A request that
 * parses to null gets onError("parse res error", -1), and the abstract method is not called.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel

abstract class WebViewBridge {

    // native_trigger
    abstract fun openSupportUrlScheme(req: OpenIntentReq, callback: HostCallback<DefaultRes>)

    // native_trigger
    abstract fun openMarket(req: OpenIntentReq, callback: HostCallback<DefaultRes>)

    // native_trigger
    abstract fun openIntent(req: OpenIntentReq, callback: HostCallback<DefaultRes>)

    /**
     * Runs in the base-class constructor, before subclass properties are initialized. The abstract
     * methods run only later, inside handle, and each new instance registers the three names
     * again.
     */
    init {
        TerraChannel.registerHandler("pigeons://WebViewBridge/nativeOpenSupportUrlScheme", object : ObjectHandler {
            override fun handle(params: Any?, result: ObjectCallback) {
                // params must be null or a HashMap, or the as-cast throws out of handle instead of
                // reaching result.onError.
                OpenIntentReq.fromMap(params as HashMap<*, *>?)?.let {
                    openSupportUrlScheme(it, object : HostCallback<DefaultRes> {
                        override fun success(res: DefaultRes) {
                            result.success(res.toMap())
                        }

                        override fun onError(msg: String?, code: Int) {
                            result.onError(msg, code)
                        }
                    })

                } ?: run {
                    // Reached when OpenIntentReq.fromMap returns null. openSupportUrlScheme is
                    // then skipped, and the caller gets code -1.
                    result.onError("parse res error", -1)
                }

            }
        })

        // Uses the same OpenIntentReq parsing and reply relay as the handler above, but calls
        // openMarket.
        TerraChannel.registerHandler("pigeons://WebViewBridge/nativeOpenMarket", object : ObjectHandler {
            override fun handle(params: Any?, result: ObjectCallback) {
                OpenIntentReq.fromMap(params as HashMap<*, *>?)?.let {
                    openMarket(it, object : HostCallback<DefaultRes> {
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

        // Uses the same OpenIntentReq parsing and reply relay as the handlers above, but calls
        // openIntent.
        TerraChannel.registerHandler("pigeons://WebViewBridge/nativeOpenIntent", object : ObjectHandler {
            override fun handle(params: Any?, result: ObjectCallback) {
                OpenIntentReq.fromMap(params as HashMap<*, *>?)?.let {
                    openIntent(it, object : HostCallback<DefaultRes> {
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

    }
}
