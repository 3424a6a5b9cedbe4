/*
 * Builds stat-report maps for ad events, tags each with an action code and sends it immediately
 * under one event id. Install-referrer and ad-error events go through sendEvent, which adds the
 * network type. The ad-id event is reported directly, without it.
 */
package sg.bigo.stalar.ad

import android.text.TextUtils
import sg.bigo.stalar.util.NetMonitor
import sg.bigo.stalar.statistics.StatReporter

class AdEventReporter {

    fun reportInstallReferrer() {
        val data = LinkedHashMap<String, String>()
        data["action"] = "3"
        ReferrerParams.addReferrerParams(data)
        sendEvent(data)
    }

    fun reportAdId() {
        val data = LinkedHashMap<String, String>()
        data["action"] = "1"
        data["adid"] = AdUtil.getAdId()
        data["adid_limit_tracking"] = "${AdUtil.isAdLimitTracking()}"
        StatReporter.reportImmediate("05842077", data)
    }

    fun reportAdError(error: AdInfoError, errorMsg: String?) {
        val data = LinkedHashMap<String, String>()
        data["action"] = "2"
        data["code"] = error.code.toString()
        if (errorMsg != null) {
            data["error_msg"] = errorMsg
        }
        sendEvent(data)
    }

    companion object ReferrerParams {
        fun addReferrerParams(data: MutableMap<String, String>) {
            val gpReferrer = AdSp.gpReferrer
            // An empty stored referrer is reported as "Not Set"; the two timestamps are copied as
            // stored.
            data["gp_referrer"] = if (TextUtils.isEmpty(gpReferrer)) "Not Set" else gpReferrer
            data["referrer_click_time"] = AdSp.referrerClickTime
            data["app_install_time"] = AdSp.appInstallTime
        }
    }

    private fun sendEvent(data: MutableMap<String, String>) {
        // Added last, so in the LinkedHashMap net_type follows all caller-supplied keys.
        data["net_type"] = NetMonitor.getNetworkType().toString()
        StatReporter.reportImmediate("05842077", data)
    }
}
