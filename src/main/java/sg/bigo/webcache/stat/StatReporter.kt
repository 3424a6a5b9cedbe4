package sg.bigo.webcache.stat

/**
 * Contract for sending one statistics event as an event ID plus string parameters.
 */
interface StatReporter {

    fun report(eventId: String, params: Map<String, String>)
}
