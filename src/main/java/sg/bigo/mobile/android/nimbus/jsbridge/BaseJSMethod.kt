/*
 * Base for bridge handlers: on each call it tags a JSBridgeCallbackImpl responder with the
 * receiver name that the subclass supplies.
 */
package sg.bigo.mobile.android.nimbus.jsbridge

import androidx.annotation.CallSuper
import androidx.annotation.UiThread
import org.json.JSONObject
import sg.bigo.web.jsbridge.core.JsBridgeHandler
import sg.bigo.web.jsbridge.core.JsResponder

abstract class BaseJSMethod : JsBridgeHandler {

    @CallSuper
    @UiThread
    override fun handle(params: JSONObject, callback: JsResponder) {
        if (callback is JSBridgeCallbackImpl) {
            // Must run before the subclass responds, because the extras are read when the response
            // is built and sent.
            callback.putExtra("receiver", getReceiver())
        }
    }

    abstract fun getReceiver(): String

}
