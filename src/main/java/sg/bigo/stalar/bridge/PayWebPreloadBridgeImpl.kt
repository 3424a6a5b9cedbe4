package sg.bigo.stalar.bridge

import sg.bigo.common.AppContext
import sg.bigo.pay.sdk.PaySdk
import sg.bigo.pay.sdk.base.PayType
import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.PayWebPreloadBridge
import sg.bigo.stalar.isReleaseBuild

/**
 * Implements PayWebPreloadBridge. The preload
 * is the pay SDK's: its web view is built once the main thread is idle
 * (resultCallback.onDone() of the entry PaySdk sets up).
 */
class PayWebPreloadBridgeImpl : PayWebPreloadBridge() {
    override fun onlinePayPreload(req: DefaultReq, callback: HostCallback<DefaultRes>) {
        val activity = AppContext.getTopActivity()
        if (activity == null) {
            callback.onError("no page to preload on", -1)
            return
        }
        PaySdk.createPayment(PayType.WEB, activity, !isReleaseBuild).resultCallback.onDone()
        callback.success(DefaultRes(0L, null))
    }
}
