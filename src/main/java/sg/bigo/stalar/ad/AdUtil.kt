/*
 * Keeps the advertising id and limit-tracking flag both in memory and in AdSp, and decides when
 * ad-id, ad-error and install-referrer events are reported. Ad-id and ad-error reports share one
 * stored timestamp through shouldReportAdId.
 */
package sg.bigo.stalar.ad

import android.text.TextUtils
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.concurrent.TimeUnit
import sg.bigo.stalar.util.Utils

object AdUtil {
    /**
     * A null cache means the value has not been read yet; the getters fill it from AdSp on first
     * use.
     */
    private var adId: String? = null
    private var adLimitTracking: Boolean? = null

    @JvmStatic
    fun isAdLimitTracking(): Boolean {
        // 读取过limitTracking后缓存此状态
        adLimitTracking?.let {
            return it
        }

        val value = AdSp.isLimitAdTrackingEnabled
        adLimitTracking = value
        // If AdSp holds null, the cache stays null and the next call reads AdSp again; the caller
        // gets false.
        return value ?: false
    }

    @JvmStatic
    fun getAdId(): String {
        // 读取过adid后缓存此id
        adId?.let {
            return it
        }

        val value = AdSp.adId
        adId = value
        return value ?: ""
    }

    @JvmStatic
    fun updateAdInfo(adInfo: AdvertisingIdClient.Info?) {
        if (adInfo != null) {
            // A null id is kept as an empty string, both in memory and in AdSp.
            adId = adInfo.id ?: ""
            adLimitTracking = adInfo.isLimitAdTrackingEnabled

            AdSp.adId = adId ?: ""
            AdSp.isLimitAdTrackingEnabled = adLimitTracking ?: false
        }
        // Runs even when adInfo is null, so a failed lookup can still produce a throttled report
        // from the cached or stored values.
        if (shouldReportAdId()) {
            AdEventReporter().reportAdId()
        }
    }

    fun reportAdError(error: AdInfoError, errorMsg: String? = null) {
        if (shouldReportAdId()) {
            AdEventReporter().reportAdError(error, errorMsg)
        }
    }

    private fun shouldReportAdId(): Boolean {
        return Utils.runIfExpired(AdSp.adIdReportTime, TimeUnit.DAYS.toMillis(1)) {
            AdSp.adIdReportTime = it.toString()
        }
    }

    fun saveInstallReferrer(installReferrer: ReferrerDetails?) {
        if (installReferrer != null) {
            AdSp.gpReferrer = installReferrer.installReferrer
            AdSp.referrerClickTime = installReferrer.referrerClickTimestampSeconds.toString()
            AdSp.appInstallTime = installReferrer.installBeginTimestampSeconds.toString()
        }
        // The referrer event is sent even when no details were given, using whatever AdSp already
        // holds.
        AdEventReporter().reportInstallReferrer()
    }

    fun shouldGetGpInstallReferrer(): Boolean {
        // Once a referrer is stored, it is never queried again.
        if (!TextUtils.isEmpty(AdSp.gpReferrer)) return false

        return Utils.runIfExpired(AdSp.gpReferrerQueryTime, TimeUnit.DAYS.toMillis(1)) {
            AdSp.gpReferrerQueryTime = it.toString()
        }
    }
}
