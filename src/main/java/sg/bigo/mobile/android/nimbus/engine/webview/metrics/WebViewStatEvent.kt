/*
 * Reports a stat whose event code is the given id and whose parameters are copied from the given
 * map.
 */
package sg.bigo.mobile.android.nimbus.engine.webview.metrics

import sg.bigo.mobile.android.nimbus.stat.report.BaseStat

class WebViewStatEvent(
    private val eventId: String,
    statType: Int,
    private val eventData: Map<String, String>
) : BaseStat(statType) {
    override fun eventCode() = eventId
    override fun fillParams(map: MutableMap<String, String>) {
        map.putAll(eventData)
    }
}
