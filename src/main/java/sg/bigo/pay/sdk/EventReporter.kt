/*
 * Passes each stats event unchanged to StatManager.reportEvent.
 */
package sg.bigo.pay.sdk

import sg.bigo.pay.sdk.base.StatsReporter

internal class EventReporter : StatsReporter  {
    override fun onEvent(eventId: String, events: Map<String, String>) {
        StatManager.reportEvent(eventId, events)
    }
}
