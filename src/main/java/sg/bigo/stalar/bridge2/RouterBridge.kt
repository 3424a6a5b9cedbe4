/*
 * Routes pages between Flutter and the native host over TerraChannel, in both directions.
 * Constructing any subclass runs the init block, which registers five named handlers. Each handler
 * parses the incoming payload into RouterParams or RouterState, passes it to the matching abstract
 * handle method, and relays that method's HostCallback outcome back to Flutter as a map or an
 * error. The public send methods go the other way: they send a RouterParams map to a Flutter route
 * name and wrap the caller's Callback in a per-route ObjectCallback that parses the reply into a
 * RouterResult. The only state is the registrations, which capture the constructing instance.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel

/**
 * flutter <-> Native 页面路由
 */
abstract class RouterBridge {

    /**
     * 注册 Ft2N 消息处理器
     */
    init {
        // Registration happens in the constructor, so every subclass instance registers these
        // names again, and each handler object captures that instance and calls its overrides.
        TerraChannel.registerHandler(
            "pigeons://RouterBridge/nativePopToRoot",
            object : ObjectHandler {
                // For an incoming Flutter call, the payload is parsed and passed to
                // handlePopToRoot, and each success or onError the host reports is forwarded to
                // result.
                override fun handle(data: Any?, result: ObjectCallback) {
                    // A null payload or an empty map makes create return null, which falls through
                    // to the run block, so the handle method is not called.
                    RouterParams.create(data as HashMap<*, *>?)
                        ?.let {
                            // The adapter replies with res.toMap(), so Flutter receives a map
                            // rather than the RouterResult object.
                            handlePopToRoot(it, object : HostCallback<RouterResult> {
                                override fun success(res: RouterResult) {
                                    result.success(res.toMap())
                                }

                                override fun onError(error: String?, errorCode: Int) {
                                    result.onError(error, errorCode)
                                }
                            })
                        } ?: run {
                        // A parse failure is reported with code -1 and a fixed message, and the
                        // host is never consulted.
                        result.onError("parse res error", -1)
                    }
                }
            }
        )

        TerraChannel.registerHandler(
            "pigeons://RouterBridge/nativePopUntil",
            object : ObjectHandler {
                // This handler has the same shape as nativePopToRoot but dispatches to
                // handlePopUntil, so the host decides how far to pop based on the parsed url and
                // params.
                override fun handle(data: Any?, result: ObjectCallback) {
                    RouterParams.create(data as HashMap<*, *>?)
                        ?.let {
                            handlePopUntil(it, object : HostCallback<RouterResult> {
                                override fun success(res: RouterResult) {
                                    result.success(res.toMap())
                                }

                                override fun onError(error: String?, errorCode: Int) {
                                    result.onError(error, errorCode)
                                }
                            })
                        } ?: run {
                        // This uses the same -1 code as every other route, so only the route name
                        // tells the failures apart.
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://RouterBridge/nativePopDialog",
            object : ObjectHandler {
                // This handler lets Flutter ask the host to close one of its dialogs through
                // handlePopDialog, and its parsing and error handling match the other RouterParams
                // routes.
                override fun handle(data: Any?, result: ObjectCallback) {
                    RouterParams.create(data as HashMap<*, *>?)
                        ?.let {
                            handlePopDialog(it, object : HostCallback<RouterResult> {
                                override fun success(res: RouterResult) {
                                    result.success(res.toMap())
                                }

                                override fun onError(error: String?, errorCode: Int) {
                                    result.onError(error, errorCode)
                                }
                            })
                        } ?: run {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://RouterBridge/nativeSetFlutterCanPop",
            object : ObjectHandler {
                override fun handle(data: Any?, result: ObjectCallback) {
                    // Unlike the other four routes, this one parses the payload with
                    // RouterState.parse and passes the resulting state to handleSetCanPop.
                    RouterState.parse(data as HashMap<*, *>?)
                        ?.let {
                            handleSetCanPop(it, object : HostCallback<RouterResult> {
                                override fun success(res: RouterResult) {
                                    result.success(res.toMap())
                                }

                                override fun onError(error: String?, errorCode: Int) {
                                    result.onError(error, errorCode)
                                }
                            })
                        } ?: run {
                        // A payload that RouterState.parse rejects is reported as the same -1
                        // parse error.
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        TerraChannel.registerHandler(
            "pigeons://RouterBridge/nativeIsFlutterTop",
            object : ObjectHandler {
                // This route asks the host whether the Flutter page is on top, and the answer
                // comes back only through the RouterResult map that handleIsTop supplies.
                override fun handle(data: Any?, result: ObjectCallback) {
                    RouterParams.create(data as HashMap<*, *>?)
                        ?.let {
                            handleIsTop(it, object : HostCallback<RouterResult> {
                                override fun success(res: RouterResult) {
                                    result.success(res.toMap())
                                }

                                override fun onError(error: String?, errorCode: Int) {
                                    result.onError(error, errorCode)
                                }
                            })
                        } ?: run {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
    }

    /**
     * Flutter push页面
     */
    fun push(req: RouterParams, callback: Callback<RouterResult>?) {
        // For native-to-Flutter calls, the request goes out as the map from RouterParams.toMap,
        // and the reply arrives in PushCallback, which unwraps it for callback.
        TerraChannel.sendObject(
            "pigeons://RouterBridge/flutterPush",
            req.toMap(),
            PushCallback(callback)
        )
    }

    /**
     * flutter pop 直到某个页面
     */
    fun popUntil(req: RouterParams, callback: Callback<RouterResult>?) {
        // The callback may be null, and PopUntilCallback then drops both the reply and any error.
        TerraChannel.sendObject(
            "pigeons://RouterBridge/flutterPopUntil",
            req.toMap(),
            PopUntilCallback(callback)
        )
    }

    /**
     * flutter pop 到 root
     */
    fun popToRoot(req: RouterParams, callback: Callback<RouterResult>?) {
        // This sends to the Flutter route for popping to root, which is separate from popToHome's
        // route, so the two operations stay distinct on the Flutter side.
        TerraChannel.sendObject(
            "pigeons://RouterBridge/flutterPopToRoot",
            req.toMap(),
            PopToRootCallback(callback)
        )
    }

    /**
     * flutter pop 到 flutter 首页
     */
    fun popToHome(req: RouterParams, callback: Callback<RouterResult>?) {
        // This mirrors popToRoot but sends to the home route and pairs with PopToHomeCallback.
        TerraChannel.sendObject(
            "pigeons://RouterBridge/flutterPopToHome",
            req.toMap(),
            PopToHomeCallback(callback)
        )
    }

    /**
     * 拉起 flutter 登录
     */
    fun login(req: RouterParams, callback: Callback<RouterResult>?) {
        // Login reuses the RouterParams shape, so any login arguments must travel as string pairs
        // in params.
        TerraChannel.sendObject(
            "pigeons://RouterBridge/flutterLogin",
            req.toMap(),
            LoginCallback(callback)
        )
    }

    /**
     * flutter push 完成回调
     */
    fun didPush(req: RouterParams, callback: Callback<RouterResult>?) {
        // This notifies Flutter after a push, and the reply still goes through the same
        // RouterResult parsing as every other route.
        TerraChannel.sendObject(
            "pigeons://RouterBridge/flutterDidPush",
            req.toMap(),
            DidPushCallback(callback)
        )
    }

    /**
     * flutter pop 完成回调
     */
    fun didPop(req: RouterParams, callback: Callback<RouterResult>?) {
        // This notifies Flutter after a pop, and its reply handling is the same as didPush's.
        TerraChannel.sendObject(
            "pigeons://RouterBridge/flutterDidPop",
            req.toMap(),
            DidPopCallback(callback)
        )
    }

    /**
     * flutter 调用宿主 pop 直到某个页面
     */
    abstract fun handlePopUntil(req: RouterParams, callback: HostCallback<RouterResult>)

    /**
     * flutter 调用宿主 pop 到 root
     */
    abstract fun handlePopToRoot(req: RouterParams, callback: HostCallback<RouterResult>)

    /**
     * flutter 自定义 pop 宿主的一个弹窗
     */
    abstract fun handlePopDialog(req: RouterParams, callback: HostCallback<RouterResult>)

    /**
     * 判断当前 flutter 在协议栈的位置 -- 栈顶 or 非栈顶
     */
    abstract fun handleIsTop(req: RouterParams, callback: HostCallback<RouterResult>)

    /**
     * flutter 控制能否 pop
     */
    abstract fun handleSetCanPop(state: RouterState, callback: HostCallback<RouterResult>)

    /**
     * 宿主调用 flutter push
     */
    class PushCallback(
        private val callback: Callback<RouterResult>?
    ) : ObjectCallback {
        // The reply is cast to a map and parsed. If parse returns null, the result is an error
        // with code -1, and if callback is null the outcome is dropped.
        override fun success(res: Any?) {
            RouterResult.parse(res as HashMap<*, *>?)
                .apply {
                    // Checking callback here lets the else branch call it without a safe call, and
                    // when callback is null the onError below does nothing.
                    if (this == null || callback == null) {
                        callback?.onError("parse res error cause res is null", -1)
                    } else {
                        callback.success(this)
                    }
                }
        }

        // Channel errors pass through unchanged, keeping Flutter's own message and code.
        override fun onError(error: String?, errorCode: Int) {
            callback?.onError(error, errorCode)
        }
    }

    /**
     * 宿主调用 flutter pop直至触发页面
     */
    class PopUntilCallback(
        private val callback: Callback<RouterResult>?
    ) : ObjectCallback {
        override fun success(res: Any?) {
            // This parses popUntil's reply exactly as PushCallback parses push's, with the same -1
            // error when parsing yields null.
            RouterResult.parse(res as HashMap<*, *>?)
                .apply {
                    if (this == null || callback == null) {
                        callback?.onError("parse res error cause res is null", -1)
                    } else {
                        callback.success(this)
                    }
                }
        }

        /**
         * Flutter's error is relayed as is, or ignored when no callback was given.
         */
        override fun onError(error: String?, errorCode: Int) {
            callback?.onError(error, errorCode)
        }
    }

    /**
     * 宿主调用 flutter pop 到 root
     */
    class PopToRootCallback(
        private val callback: Callback<RouterResult>?
    ) : ObjectCallback {
        override fun success(res: Any?) {
            // This parses popToRoot's reply, and a null parse result or a missing callback is
            // handled as in PushCallback.
            RouterResult.parse(res as HashMap<*, *>?)
                .apply {
                    if (this == null || callback == null) {
                        callback?.onError("parse res error cause res is null", -1)
                    } else {
                        callback.success(this)
                    }
                }
        }

        override fun onError(error: String?, errorCode: Int) {
            callback?.onError(error, errorCode)
        }
    }

    /**
     * 宿主调用 flutter pop 到 flutter 首页
     */
    class PopToHomeCallback(
        private val callback: Callback<RouterResult>?
    ) : ObjectCallback {
        override fun success(res: Any?) {
            // This parses popToHome's reply, and only a non-null RouterResult with a non-null
            // callback reaches success.
            RouterResult.parse(res as HashMap<*, *>?)
                .apply {
                    if (this == null || callback == null) {
                        callback?.onError("parse res error cause res is null", -1)
                    } else {
                        callback.success(this)
                    }
                }
        }

        override fun onError(error: String?, errorCode: Int) {
            callback?.onError(error, errorCode)
        }
    }

    /**
     * 宿主拉起 flutter登录页
     */
    class LoginCallback(
        private val callback: Callback<RouterResult>?
    ) : ObjectCallback {
        override fun success(res: Any?) {
            // This parses login's reply, and a reply that parses to null surfaces as an error with
            // code -1.
            RouterResult.parse(res as HashMap<*, *>?)
                .apply {
                    if (this == null || callback == null) {
                        callback?.onError("parse res error cause res is null", -1)
                    } else {
                        callback.success(this)
                    }
                }
        }

        override fun onError(error: String?, errorCode: Int) {
            callback?.onError(error, errorCode)
        }
    }

    /**
     * 宿主 flutter push后还回调
     */
    class DidPushCallback(
        private val callback: Callback<RouterResult>?
    ) : ObjectCallback {
        override fun success(res: Any?) {
            // This parses didPush's reply, so even a notification expects a RouterResult map back.
            RouterResult.parse(res as HashMap<*, *>?)
                .apply {
                    if (this == null || callback == null) {
                        callback?.onError("parse res error cause res is null", -1)
                    } else {
                        callback.success(this)
                    }
                }
        }

        override fun onError(error: String?, errorCode: Int) {
            callback?.onError(error, errorCode)
        }
    }

    /**
     * 宿主 flutter pop后还回调
     */
    class DidPopCallback(
        private val callback: Callback<RouterResult>?
    ) : ObjectCallback {
        override fun success(res: Any?) {
            // This parses didPop's reply with the same null and callback rules as the other
            // callbacks.
            RouterResult.parse(res as HashMap<*, *>?)
                .apply {
                    if (this == null || callback == null) {
                        callback?.onError("parse res error cause res is null", -1)
                    } else {
                        callback.success(this)
                    }
                }
        }

        /**
         * Flutter's error code passes through unchanged, unlike the fixed -1 used for parse
         * failures.
         */
        override fun onError(error: String?, errorCode: Int) {
            callback?.onError(error, errorCode)
        }
    }
}
