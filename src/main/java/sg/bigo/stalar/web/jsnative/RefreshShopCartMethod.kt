/*
 * Handles "refreshShopCart" by forwarding a cart-refresh notice through the bridge messenger and
 * replying with success at once, without waiting for any result.
 */
package sg.bigo.stalar.web.jsnative

import org.json.JSONObject
import sg.bigo.stalar.bridge.BridgeRegistry
import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.util.SLog
import sg.bigo.web.jsbridge.core.JsResponder

class RefreshShopCartMethod : BaseNativeMethod() {

    override fun getMethodName(): String = "refreshShopCart"

    override fun handle(map: JSONObject, callback: JsResponder) {
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->start map:$map")
        // The request carries 0L and no callback is given, so nothing from the refresh reaches the
        // page.
        BridgeRegistry.getMessenger().notifyRefreshCart(DefaultReq(0L), null)
        val ret = buildSuccessReturn()
        SLog.debug("JSNativeMethod", "$methodName handleMethodCall->ret:$ret")
        callback.resolve(ret)
    }
}
