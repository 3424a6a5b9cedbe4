package sg.bigo.stalar.bridge

import com.facebook.appevents.AppEventsLogger
import sg.bigo.common.AppContext
import sg.bigo.stalar.ad.AdUtil
import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.MarketingInfo
import sg.bigo.stalar.util.AppsFlyerUtil

/**
 * Implements bridge2.AdDataBridge. Answers
 * the ids the ads SDKs know; idfa is iOS-only and stays null.
 */
class AdDataBridge : sg.bigo.stalar.bridge2.AdDataBridge() {
    override fun getMarketingInfo(req: DefaultReq, callback: HostCallback<MarketingInfo>) {
        callback.success(MarketingInfo(
            fbAnonId = AppEventsLogger.getAnonymousAppDeviceGUID(AppContext.getContext()),
            appsflyerId = AppsFlyerUtil.getUid(),
            advertiserId = AdUtil.getAdId(),
            idfa = null
        ))
    }
}
