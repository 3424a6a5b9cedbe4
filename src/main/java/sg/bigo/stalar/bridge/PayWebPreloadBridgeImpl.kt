package sg.bigo.stalar.bridge

import sg.bigo.pay.sdk.web.WebPayEntry
import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.PayWebPreloadBridge

/**
 * Written from the bridge it implements (PayWebPreloadBridge): the class was missing. The preload
 * is the pay SDK's: its web view is built once the main thread is idle
 * (WebPayEntry().resultCallback.onDone()).
 */
class PayWebPreloadBridgeImpl : PayWebPreloadBridge() {
    override fun onlinePayPreload(req: DefaultReq, callback: HostCallback<DefaultRes>) {
        WebPayEntry().resultCallback.onDone()
        callback.success(DefaultRes(0L, null))
    }
}
