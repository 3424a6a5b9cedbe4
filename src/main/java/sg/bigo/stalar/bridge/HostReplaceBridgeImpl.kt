/*
 * Answers the host's requests for replacement web and API hosts. Each call reads the current value
 * from HostProxy and passes it back unchanged through the callback. Nothing is cached here, so a
 * later change in HostProxy shows up on the next call.
 */
package sg.bigo.stalar.bridge

import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.HostReplaceBridge
import sg.bigo.stalar.bridge2.HostRes
import sg.bigo.stalar.http.HostProxy
import sg.bigo.stalar.util.SLog

class HostReplaceBridgeImpl : HostReplaceBridge() {
    override fun fetchWebHost(
        req: DefaultReq,
        callback: HostCallback<HostRes>
    ) {
        SLog.debug(TAG, "nativeGetWebHostReplace")
        val url = HostProxy.webViewHostProxy
        callback.success(HostRes(url))
    }

    override fun fetchApiHost(
        req: DefaultReq,
        callback: HostCallback<HostRes>
    ) {
        SLog.debug(TAG, "nativeGetApiHostReplace")
        val url = HostProxy.apiHostProxy
        callback.success(HostRes(url))
    }

    companion object {
        private const val TAG = "HostReplaceBridgeImpl"
    }
}
