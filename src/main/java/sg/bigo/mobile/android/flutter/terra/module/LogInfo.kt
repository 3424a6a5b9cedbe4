/*
 * Carries a log tag and message from the bridge to TerraLogModule, which passes them to the
 * matching log level.
 */
package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.kyiv.bridge.ValueHolder

class LogInfo : ValueHolder {

    private var tag = ""
    private var msg = ""

    fun getTag(): String {
        return tag
    }

    fun getMsg(): String {
        return msg
    }

    override fun getValue(): Any {
        return hashMapOf(
                "tag" to tag,
                "msg" to msg)
    }

    override fun fromMap(map: Any?) {
        if (map is Map<*, *>) {
            // Missing or null keys become empty strings, so the log call still runs.
            tag = map["tag"] as String? ?: ""
            msg = map["msg"] as String? ?: ""
        }
    }
}
