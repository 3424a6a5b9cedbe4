package sg.bigo.stalar.bridge

import sg.bigo.common.AppContext
import sg.bigo.pay.sdk.base.ErrorListener
import sg.bigo.pay.sdk.web.WebPayEntry
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.PayBridge
import sg.bigo.stalar.bridge2.PayReq

/**
 * Written from the bridge it implements (PayBridge): the class was missing. A payment opens the
 * pay SDK's web cashier for the charge token over the top page. The cashier's result (its status
 * code and message) comes back as the reply; a cancel comes back as an error.
 */
class PayWebBridgeImpl : PayBridge() {
    private val entry = WebPayEntry()

    override fun doPay(req: PayReq, callback: HostCallback<DefaultRes>) {
        val activity = AppContext.getTopActivity()
        if (activity == null || req.token == null) {
            callback.onError("no page or charge token to pay with", -1)
            return
        }
        entry.init(activity, req.token, object : ErrorListener {
            override fun onError(errorCode: Int, errorMsg: String, tips: String) =
                callback.success(DefaultRes(errorCode.toLong(), errorMsg))

            override fun onMessage(message: String) = callback.onError(message, -1)
        })
    }
}
