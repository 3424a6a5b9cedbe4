package sg.bigo.stalar.component.push

import android.text.TextUtils
import sg.bigo.sdk.push.a0
import sg.bigo.stalar.statistics.StatReporter

internal class StatsEventReporter : a0 {

    override fun z(eventId: String?, attrs: MutableMap<String, String>?) {
        // Events with an empty id or null attrs are dropped without a report.
        if (!TextUtils.isEmpty(eventId) && attrs != null) {
            StatReporter.reportImmediate(eventId!!, attrs)
        }
    }

}
