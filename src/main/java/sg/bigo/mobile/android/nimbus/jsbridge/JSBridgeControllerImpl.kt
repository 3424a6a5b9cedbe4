/*
 * Per-page bridge controller: it checks the page URLs against the settings' black and white lists,
 * sends method calls to registered handlers by name and sends subscribe or unsubscribe requests to
 * registered observables. Handlers and observables sit in concurrent maps keyed by name; a second
 * registration under a name logs an error and replaces the first. The active flag tracks whether
 * observables are attached: resume attaches all of them, pause detaches all of them, and an
 * observable added while active is attached at once. Every rejection is reported as a stat, and
 * code 103 also goes to the settings callback.
 */
package sg.bigo.mobile.android.nimbus.jsbridge

import java.util.concurrent.ConcurrentHashMap
import sg.bigo.mobile.android.nimbus.NimbusSettings
import sg.bigo.mobile.android.nimbus.core.PageInfo
import sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.invoke.CanIUseMethod
import sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.invoke.ClipboardMethod
import sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.invoke.DeviceInfoMethod
import sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.invoke.OverwallPostInterceptMethod
import sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.invoke.SdkVersionMethod
import sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.stream.NetworkStateObservable
import sg.bigo.mobile.android.nimbus.stat.report.JsCallStat
import sg.bigo.mobile.android.nimbus.stat.report.report
import sg.bigo.mobile.android.nimbus.utils.LogManager
import sg.bigo.web.jsbridge.core.BridgeResponse
import sg.bigo.web.jsbridge.core.JsBridgeHandler
import sg.bigo.web.jsbridge.core.JsResponder
import sg.bigo.web.jsbridge.core.NativeObservable
import sg.bigo.web.jsbridge.core.addObserver
import sg.bigo.web.jsbridge.core.onAttached
import sg.bigo.web.jsbridge.core.onDetached
import sg.bigo.web.jsbridge.core.removeObserver

/**
 * @desc  用于管理 JS 请求的分发、唤起、响应
 */
class JSBridgeControllerImpl(
    private val page: PageInfo,
    private val nimbusConfig: NimbusSettings
) : JSRequestHandler(), BridgeController {

    private val methodMap = ConcurrentHashMap<String, JsBridgeHandler>()
    private val observableMap = ConcurrentHashMap<String, NativeObservable>()
    /**
     * Starts false, so observables stay detached until resumeObservables is called.
     */
    private var active = false

    /**
     * 激活状态下解除所有 observable 的绑定，不改变激活状态
     */
    fun detachObservables() {
        // Leaves active true, so a later resumeObservables does nothing; the observables reattach
        // only after a pause and resume pair.
        observableMap.forEach {
            if (active) {
                it.value.onDetached()
            }
        }
    }

    /**
     * 确认不再响应 js 端的订阅事件
     */
    fun pauseObservables() {
        // The guard makes repeated pauses no-ops, so onDetached is not called twice in a row by
        // this method.
        if (active) {
            active = false
            observableMap.forEach {
                it.value.onDetached()
            }
        }
    }

    /**
     * 确认能响应 js 端的订阅事件
     */
    fun resumeObservables() {
        if (!active) {
            active = true
            observableMap.forEach {
                it.value.onAttached()
            }
        }
    }

    init {
        // The lambda builds a new union of handler and observable names each time it runs, so
        // names registered later appear in later results.
        addNativeMethod(CanIUseMethod { methodMap.keys + observableMap.keys })
        addNativeMethod(SdkVersionMethod())
        addNativeMethod(DeviceInfoMethod())
        addNativeMethod(ClipboardMethod())
        addNativeMethod(OverwallPostInterceptMethod(page.uniqueId, nimbusConfig))
        // Added while active is false, so it is not attached until resumeObservables runs.
        addNativeObservable(NetworkStateObservable())
    }

    override fun currentUrl() = page.url ?: ""

    override fun checkPermission(request: JSRequest): Boolean {
        val url = page.url ?: ""
        val originalUrl = page.originalUrl ?: ""
        // The first URL in the page history is checked only against the black list.
        val firstUrl = page.urls.firstOrNull() ?: ""
        // 黑名单和白名单同时生效
        return if (nimbusConfig.isBlackListed(url) || nimbusConfig.isBlackListed(originalUrl) || nimbusConfig.isBlackListed(firstUrl)) {
            false
        } else nimbusConfig.isWhiteListed(url) || nimbusConfig.isWhiteListed(originalUrl)
    }

    override fun onJSRequestRejectHook(request: JSRequest, errorMessage: BridgeResponse) {
        JsCallStat(page.uniqueId, errorMessage.code, page.url ?: "", request).report()
        // Only code 103 is also forwarded, with the page URL and method name, to the settings
        // callback.
        if (errorMessage.code == 103) {
            nimbusConfig.callback.onEvent(page.url ?: "", request.methodName)
        }
    }


    override fun invokeNativeMethod(request: JSRequest, callback: JsResponder) {
        val jsBridgeHandler = methodMap[request.methodName]
        // An unknown name is answered with methodNotFound, which also reaches
        // onJSRequestRejectHook.
        if (jsBridgeHandler == null) {
            LogManager.logger.error("Nimbus_JSBridge", "method not register: ${request.methodName}", null)
            callback.reject(BridgeResponse.methodNotFound(request.methodName))
        } else {
            jsBridgeHandler.handle(request.params, callback)
        }
    }

    override fun addNativeMethod(method: JsBridgeHandler) {
        LogManager.logger.info("Nimbus_JSBridge", "addNativeMethod: ${method.methodName}", null)
        // A duplicate is only logged; the put below still overwrites it.
        if (methodMap.containsKey(method.methodName)) {
            LogManager.logger.error("Nimbus_JSBridge", "method(${method.methodName}) already register!!!", null)
        }
        methodMap[method.methodName] = method
    }

    fun removeNativeMethod(method: String) {
        LogManager.logger.info("Nimbus_JSBridge", "removeNativeMethod: $method", null)
        methodMap.remove(method)
    }

    override fun addNativeObservable(observable: NativeObservable) {
        LogManager.logger.info("Nimbus_JSBridge", "addNativeObservable: ${observable.name}", null)
        if (observableMap.containsKey(observable.name)) {
            LogManager.logger.error("Nimbus_JSBridge", "method(${observable.name}) already register!!!", null)
        }
        // The observable is attached before it is stored in the map.
        if (active) {
            observable.onAttached()
        }
        observableMap[observable.name] = observable
    }

    override fun <T : JsBridgeHandler> findMethod(clazz: Class<T>): T? {
        // Returns a handler of clazz or a subclass; the map's iteration order is not defined, so
        // with several matches the one returned is not fixed.
        @Suppress("UNCHECKED_CAST")
        return methodMap.values.firstOrNull { clazz.isInstance(it) } as? T
    }

    override fun addObservable(request: JSRequest, callback: JsResponder) {
        val observable = observableMap[request.methodName]
        if (observable == null) {
            LogManager.logger.error("Nimbus_JSBridge", "method not register: ${request.methodName}", null)
            callback.reject(BridgeResponse.methodNotFound(request.methodName))
        } else {
            // The subscription is keyed by this request's callbackId.
            observable.addObserver(request.params, request.callbackId, callback)
        }
    }

    override fun removeObservable(request: JSRequest, callback: JsResponder) {
        val observable = observableMap[request.methodName]
        if (observable == null) {
            LogManager.logger.error("Nimbus_JSBridge", "method not register: ${request.methodName}", null)
            callback.reject(BridgeResponse.methodNotFound(request.methodName))
        } else {
            // Removal uses the remove request's own callbackId, so it must equal the id used when
            // subscribing.
            observable.removeObserver(request.callbackId)
        }
    }

}
