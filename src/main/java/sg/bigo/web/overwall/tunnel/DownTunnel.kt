/*
 * Fetch contract: get returns its response directly, while post delivers it later through a
 * DownloadCallback. In DefaultDownTunnel a null result means failure, and the ReportParams is
 * filled with the status or error.
 */
package sg.bigo.web.overwall.tunnel

import sg.bigo.web.agency.InterceptResponse
import sg.bigo.web.jsbridge.core.WebPageTrack
import sg.bigo.web.report.WebReporter
import sg.bigo.web.report2.ReportParams

interface DownTunnel {
  fun get(url: String?, method: String?, headers: Map<String, String>?,
          body: ByteArray?, downloadType: Int, stat: ReportParams, reporter: WebReporter?, tracker: WebPageTrack?): InterceptResponse?
  fun post(url: String?, method: String?, headers: Map<String, String>?,
           body: ByteArray?, downloadType: Int, stat: ReportParams, callback: DownloadCallback, reporter: WebReporter?, tracker: WebPageTrack?)
}
