package sg.bigo.stalar.bridge

import sg.bigo.common.AppContext
import sg.bigo.pay.sdk.PaySdk
import sg.bigo.pay.sdk.base.BigoPayApi
import sg.bigo.pay.sdk.base.ErrorListener
import sg.bigo.pay.sdk.base.PayType
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.PayBridge
import sg.bigo.stalar.bridge2.PayReq
import sg.bigo.stalar.isReleaseBuild

/**
 * Implements PayBridge. A payment opens the
 * pay SDK's web cashier (the entry PaySdk sets up) for the charge token over the top page. The
 * cashier's final status (2 success, 4 fail, 3 other) comes back as the reply; its other endings
 * (1 cancel, 0 error, 5 web error) come back as an error with that code.
 */
class PayWebBridgeImpl : PayBridge() {
    // One entry, so its guard against a second launch within 200 ms holds across payments.
    private var entry: BigoPayApi? = null

    override fun doPay(req: PayReq, callback: HostCallback<DefaultRes>) {
        val activity = AppContext.getTopActivity()
        if (activity == null || req.token == null) {
            callback.onError("no page or charge token to pay with", -1)
            return
        }
        val pay = entry ?: PaySdk.createPayment(PayType.WEB, activity, !isReleaseBuild).also { entry = it }
        pay.init(activity, req.token, object : ErrorListener {
            override fun onError(errorCode: Int, errorMsg: String, tips: String) =
                callback.onError(errorMsg, errorCode)

            override fun onPayStatus(status: String) = callback.success(DefaultRes(status.toLong(), null))
        })
    }
}
