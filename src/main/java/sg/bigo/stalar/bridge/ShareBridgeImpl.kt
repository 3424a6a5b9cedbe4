package sg.bigo.stalar.bridge

import sg.bigo.common.AppContext
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.ShareBridge
import sg.bigo.stalar.bridge2.ShareReq
import sg.bigo.stalar.bridge2.ShareRes
import sg.bigo.stalar.thirdparty.imo.ImoPackageResolver

/**
 * Implements ShareBridge. The code is
 * ImoPackageResolver.shareText's: 1 sent, 2 failed, 3 imo not installed.
 */
class ShareBridgeImpl : ShareBridge() {
    override fun shareToImo(req: ShareReq, callback: HostCallback<ShareRes>) {
        val context = AppContext.getTopActivity() ?: AppContext.getContext()
        ImoPackageResolver.shareText(context, req.url ?: "") { code ->
            callback.success(ShareRes(code.toLong(), null))
        }
    }
}
