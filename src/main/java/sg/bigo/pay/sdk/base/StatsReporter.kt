/*
 * Receives analytics events as an event id plus string key-value parameters.
 */
package sg.bigo.pay.sdk.base

interface StatsReporter {
    fun onEvent(evId: String, params: Map<String, String>)
}
