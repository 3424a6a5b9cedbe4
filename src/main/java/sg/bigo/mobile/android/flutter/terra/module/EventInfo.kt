/*
 * Holds an event id and its string parameters, read by TerraStatModule's report methods and
 * converted to and from a two-key map.
 */
package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.kyiv.bridge.ValueHolder

class EventInfo : ValueHolder {

    private var eventId: String = ""
    private var params: Map<String, String> = HashMap()

    fun getParams(): Map<String, String> {
        return params
    }

    fun getEventId(): String {
        return eventId
    }

    override fun getValue(): Any {
        val map = hashMapOf<String, Any>()
        map["eventId"] = eventId
        map["params"] = params
        return map
    }

    override fun fromMap(map: Any?) {
        if (map is Map<*, *>) {
            // Missing or null entries fall back to empty values; a non-map argument leaves the
            // fields unchanged.
            eventId = map["eventId"] as String? ?: ""
            @Suppress("UNCHECKED_CAST")
            params = map["params"] as Map<String, String>? ?: HashMap()
        }
    }
}
