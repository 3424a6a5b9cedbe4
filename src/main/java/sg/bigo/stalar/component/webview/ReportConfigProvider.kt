/*
 * Supplies extra report fields: a fixed rtt of "0" and the host's uid, or "" when there is no host
 * or no uid.
 */
package sg.bigo.stalar.component.webview

import sg.bigo.web.report.ReportInfo

class ReportConfigProvider internal constructor() : ReportInfo.ExtraProvider {

    override fun getRtt(): String = "0"

    override fun getUid(): String = WebViewSdkManager.getHostEnvironment()?.uid ?: ""
}
