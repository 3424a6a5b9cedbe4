/*
 * Records a link-open event, then hands the deeplink request to the platform bridge when run.
 */
package sg.bigo.stalar.init.unit

import sg.bigo.stalar.bridge.BridgeRegistry
import sg.bigo.stalar.bridge2.HandleDeeplinkReq

internal class AppLinkRunnable(val req: HandleDeeplinkReq, val tracker: AppLinkTracker) : Runnable {
    override fun run() {
        tracker.trackLinkOpened()
        BridgeRegistry.getPlatformBridge().openAppLinks(req, null)
    }
}
