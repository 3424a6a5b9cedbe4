/*
 * Fans report events out to every registered listener. The set keeps one copy of equal listeners,
 * and unregister removes it.
 */
package sg.bigo.pay.sdk.web.preload

import sg.bigo.web.report.ReportListener

object ReportRegistry {

    private val reporters: HashSet<ReportListener> = HashSet()

    fun register(reporter: ReportListener) {
        reporters.add(reporter)
    }

    fun unregister(reporter: ReportListener) {
        reporters.remove(reporter)
    }

    fun report(eventId: String, events: Map<String, String>) {
        reporters.forEach { it.report(eventId, events) }
    }
}
