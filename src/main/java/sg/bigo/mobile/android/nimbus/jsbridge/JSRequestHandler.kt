/*
 * Handles one raw bridge message as a fixed sequence: parse it, wrap the reply path in a
 * JSBridgeCallbackImpl wired to the reject hook, then reject it if invalid or not permitted, or
 * else dispatch by type to the subclass's call, subscribe or unsubscribe method. Subclasses supply
 * the permission check, URL and handlers, and every rejection passes through
 * onJSRequestRejectHook.
 */
package sg.bigo.mobile.android.nimbus.jsbridge

import sg.bigo.mobile.android.nimbus.utils.LogManager
import sg.bigo.web.jsbridge.core.BridgeResponse
import sg.bigo.web.jsbridge.core.JsResponder

abstract class JSRequestHandler : RequestHandler {

    protected abstract fun checkPermission(request: JSRequest): Boolean

    protected abstract fun currentUrl(): String

    /**
     * 唤起 JS 接口，请实现该方法
     */
    protected abstract fun invokeNativeMethod(request: JSRequest, callback: JsResponder)

    /**
     * 添加监听，请实现该方法
     */
    protected abstract fun addObservable(request: JSRequest, callback: JsResponder)

    /**
     * 取消监听，请实现该方法
     */
    protected abstract fun removeObservable(request: JSRequest, callback: JsResponder)

    protected abstract fun onJSRequestRejectHook(request: JSRequest, errorMessage: BridgeResponse)

    /**
     * Final, so no subclass can skip the validity and permission checks before dispatch.
     */
    final override fun handle(message: String, callback: ResponseCallback) {
        val request = JSRequest.parse(message)
        val jsCallback = JSBridgeCallbackImpl(request, callback, this::onJSRequestRejectHook)
        when {
            !request.isValid() -> {
                LogManager.logger.error("Nimbus_JSBridge", "parse JSRequest failed: $message", null)
                // With an empty id the reply itself is skipped in sendResponse, but the reject
                // hook still runs.
                jsCallback.reject(BridgeResponse.cancelled())
            }
            // Permission is checked only for requests that passed the validity check.
            !checkPermission(request) -> {
                jsCallback.reject(BridgeResponse.urlNotAllowed(currentUrl()))
            }
            else -> when (request.type) {
                // type is always one of these three constants, so every valid, permitted request
                // reaches one branch.
                JSRequest.TYPE_JS_CALL_NATIVE_METHOD -> invokeNativeMethod(request, jsCallback)
                JSRequest.TYPE_ADD_LISTENER -> addObservable(request, jsCallback)
                JSRequest.TYPE_REMOVE_LISTENER -> removeObservable(request, jsCallback)
            }
        }
    }

}
