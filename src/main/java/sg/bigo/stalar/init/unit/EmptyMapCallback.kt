/*
 * Provides a ReportCallback that does nothing.
 */
package sg.bigo.stalar.init.unit

import app.splitinstall.report.ReportCallback

class EmptyMapCallback : ReportCallback {
    // reported params are ignored
    override fun onReport(params: MutableMap<String, String>?) {}
}
