package sg.bigo.stalar.bridge

import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.PayBridge
import sg.bigo.stalar.bridge2.PayReq

/**
 * Written from the bridge it implements (PayBridge): the class was missing. Its work is the pay
 * SDK's web cashier (WebPayEntry.init(activity, req.token, listener)), which is not in the build
 * yet (sg/bigo/pay/sdk/web is in excluded-sources.txt); until it is, every payment fails here.
 */
class PayWebBridgeImpl : PayBridge() {
    override fun doPay(req: PayReq, callback: HostCallback<DefaultRes>) {
        callback.onError("web pay is not available", -1)
    }
}
