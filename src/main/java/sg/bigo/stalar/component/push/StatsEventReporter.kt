/*
 * Forwards push SDK events to StatReporter for immediate upload, dropping any event that has a
 * null or empty id or null attributes.
 */
package sg.bigo.stalar.component.push

import android.text.TextUtils
import sg.bigo.sdk.push.EventListener
import sg.bigo.stalar.statistics.StatReporter

internal class StatsEventReporter : EventListener {

    override fun onEvent(eventId: String?, attrs: MutableMap<String, String>?) {
        if (!TextUtils.isEmpty(eventId) && attrs != null) {
            StatReporter.reportImmediate(eventId!!, attrs)
        }
    }

}
