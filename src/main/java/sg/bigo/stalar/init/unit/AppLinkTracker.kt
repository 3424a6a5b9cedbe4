/*
 * Reports app link events to StatReporter under one event id, each told apart by an action code.
 * The companion functions report the start and the cost of the deferred link fetch, before any
 * link data exists, and carry the mod string plus either the network type or the cost. An instance
 * wraps one AppLinkData, and its track methods return this so calls can be chained. Each track
 * method goes through send, which adds fields from the link data, the channel and the referrer
 * params before reporting at once.
 */
package sg.bigo.stalar.init.unit

import com.facebook.applinks.AppLinkData
import java.util.LinkedHashMap
import sg.bigo.stalar.ad.AdEventReporter
import sg.bigo.stalar.statistics.StatReporter
import sg.bigo.stalar.util.NetMonitor

class AppLinkTracker(private val appLinkData: AppLinkData) {

    companion object {
        fun trackDeferredStart(mod: String) {
            val params = LinkedHashMap<String, String>()
            params["action"] = "201"
            params["ad_channel"] = "fb"
            params["network_type"] = "" + NetMonitor.getNetworkType()
            params["mod"] = mod

            AdEventReporter.addReferrerParams(params)

            StatReporter.reportImmediate("05842070", params)
        }

        fun trackDeferredCost(mod: String, cost: Int?) {
            val params = LinkedHashMap<String, String>()
            params["action"] = "202"
            params["ad_channel"] = "fb"
            params["mod"] = mod
            // A null cost is reported as an empty string.
            params["cost"] = cost?.toString() ?: ""

            AdEventReporter.addReferrerParams(params)

            StatReporter.reportImmediate("05842070", params)
        }
    }

    fun trackLinkOpened(): AppLinkTracker {
        val params = LinkedHashMap<String, String>()
        params["action"] = "205"
        send(params)
        return this
    }

    fun trackLinkReceived(): AppLinkTracker {
        val params = LinkedHashMap<String, String>()
        params["action"] = "203"
        send(params)
        return this
    }

    fun trackLinkClicked(): AppLinkTracker {
        val params = LinkedHashMap<String, String>()
        params["action"] = "204"
        send(params)
        return this
    }


    private fun send(params: MutableMap<String, String>) {
        fillLinkParams(params)
        StatReporter.reportImmediate("05842070", params)
    }

    private fun fillLinkParams(params: MutableMap<String, String>) {
        // Prefixing with "" turns a null into the text "null". For example, a null targetUri is
        // sent as "null", while ref uses ?: and sends "" instead.
        params["app_link_data"] = "" + appLinkData.appLinkData
        params["ref"] = appLinkData.ref ?: ""
        params["target_uri"] = "" + appLinkData.targetUri
        params["ad_channel"] = "fb"
        params["native_url"] = "" + appLinkData.argumentBundle?.getString("com.facebook.platform.APPLINK_NATIVE_URL")
        params["click_time_utc"] = "" + appLinkData.argumentBundle?.getString("com.facebook.platform.APPLINK_TAP_TIME_UTC")

        AdEventReporter.addReferrerParams(params)
    }

}
