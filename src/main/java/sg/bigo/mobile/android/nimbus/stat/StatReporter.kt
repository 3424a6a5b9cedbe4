/*
 * Receives each finished stat as an event code plus its flattened string parameters.
 */
package sg.bigo.mobile.android.nimbus.stat

interface StatReporter {
    fun report(eventCode: String, extras: Map<String, String>)
}
