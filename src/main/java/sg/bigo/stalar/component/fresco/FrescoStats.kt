/*
 * Sends image HTTP fetch events to StatReporter with an empty event name and three extras: cost,
 * action and type. A start event always carries cost "0", while a success event carries the
 * measured milliseconds.
 */
package sg.bigo.stalar.component.fresco

import sg.bigo.stalar.statistics.StatReporter

object FrescoStats {
    fun reportStart() {
        val extra: HashMap<String, String> = HashMap()
        extra["cost"] = "0"
        extra["action"] = "start"
        extra["type"] = "http"
        StatReporter.reportEvent("", extra)
    }

    fun reportSuccess(costMillis: Long) {
        val extra: HashMap<String, String> = HashMap()
        extra["cost"] = costMillis.toString()
        extra["action"] = "success"
        extra["type"] = "http"
        StatReporter.reportEvent("", extra)
    }
}
