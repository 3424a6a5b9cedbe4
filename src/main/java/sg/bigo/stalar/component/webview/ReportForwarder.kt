/*
 * Receives web SDK report events and forwards each one to both StatisSdk and ReportRegistry,
 * logging it first when the host is in debug mode.
 */
package sg.bigo.stalar.component.webview

import sg.bigo.pay.sdk.web.preload.ReportRegistry
import sg.bigo.sdk.blivestat.StatisSdk
import sg.bigo.stalar.util.SLog
import sg.bigo.web.report.ReportListener

class ReportForwarder internal constructor() : ReportListener {

    override fun report(eventId: String?, extraMap: MutableMap<String, String>?) {
        // Events missing an id or extras are dropped silently.
        if (eventId == null || extraMap == null) {
            return
        }

        // Comparing with true treats a missing host as not being in debug mode.
        if(WebViewSdkManager.getHostEnvironment()?.isDebug == true) {
            SLog.warn("DDAI_WebViewSDKManager", "eventId is $eventId, extraMap is $extraMap")
        }
        StatisSdk.getInstance().reportEvent(eventId, extraMap)
        ReportRegistry.report(eventId, extraMap)
    }
}
