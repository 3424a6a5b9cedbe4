/*
 * Forwards async-loader stats to WebReporter's reporter and drops them when none is set.
 */
package sg.bigo.mobile.android.nimbus.async

import sg.bigo.mobile.android.nimbus.stat.WebReporter

internal class StatReportAdapter : StatReporter {

    override fun report(eventId: String, stat: Map<String, String>) {
        WebReporter.reporter?.report(eventId, stat)
    }
}
