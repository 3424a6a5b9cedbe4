/*
 * Receives an event id and a string stat map for each reported event.
 */
package sg.bigo.mobile.android.nimbus.async

interface StatReporter {

    fun report(eventId: String, stat: Map<String, String>)
}
