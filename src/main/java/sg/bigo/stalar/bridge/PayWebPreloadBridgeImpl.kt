package sg.bigo.stalar.bridge

import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.PayWebPreloadBridge

/**
 * Written from the bridge it implements (PayWebPreloadBridge): the class was missing. Its work is
 * the pay SDK's web view preload (WebPayEntry().resultCallback.onDone()), which is not in the
 * build yet (sg/bigo/pay/sdk/web is in excluded-sources.txt); until it is, the preload fails here.
 */
class PayWebPreloadBridgeImpl : PayWebPreloadBridge() {
    override fun onlinePayPreload(req: DefaultReq, callback: HostCallback<DefaultRes>) {
        callback.onError("web pay preload is not available", -1)
    }
}
