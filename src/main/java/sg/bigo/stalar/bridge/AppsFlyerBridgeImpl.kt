/*
 * Bridges the host's AppsFlyer calls onto AppsFlyerUtil. The two save calls hand the request to
 * AppsFlyerUtil to store, and the read call builds its response from AppsFlyerUtil's getters, so
 * what getAppsFlyerInfo returns depends on what was saved earlier. Every call answers through the
 * callback before returning.
 */
package sg.bigo.stalar.bridge

import sg.bigo.stalar.bridge2.AppsFlyerBridge
import sg.bigo.stalar.bridge2.AppsFlyerInfoReq
import sg.bigo.stalar.bridge2.AppsFlyerInfoRes
import sg.bigo.stalar.bridge2.AppsFlyerUidReq
import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.util.AppsFlyerUtil
import sg.bigo.stalar.util.SLog

class AppsFlyerBridgeImpl : AppsFlyerBridge() {
    override fun saveAppsFlyerUid(
        request: AppsFlyerUidReq,
        callback: HostCallback<DefaultRes>
    ) {
        SLog.debug(TAG, "call nativeSaveAppsFlyerUid")
        AppsFlyerUtil.saveUid(request)
        // Success is sent with code 0 and an empty message once saveUid returns, and nothing from
        // the save is passed back.
        callback.success(DefaultRes(0L, ""))
    }


    override fun saveAppsFlyerInfo(
        request: AppsFlyerInfoReq,
        callback: HostCallback<DefaultRes>
    ) {
        SLog.debug(TAG, "call nativeSaveAppsFlyerInfo")
        AppsFlyerUtil.saveCampaignInfo(request)
        callback.success(DefaultRes(0L, ""))
    }

    override fun getAppsFlyerInfo(
        request: DefaultReq,
        callback: HostCallback<AppsFlyerInfoRes>
    ) {
        SLog.debug(TAG, "call nativeGetAppsFlyerInfo")
        callback.success(AppsFlyerInfoRes(pid = AppsFlyerUtil.getPid(), campaign = AppsFlyerUtil.getCampaign(), afAd = AppsFlyerUtil.getAfAd(), afAdSet = AppsFlyerUtil.getAfAdSet()))
    }

    companion object {
        private const val TAG = "AppsFlyerBridgeImpl"
    }
}
