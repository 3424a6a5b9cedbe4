/*
 * Builds the stat map for one async-load failure and sends it through the reporter in
 * AsyncLoader's config. Nothing is sent when the config or its reporter is null.
 */
package sg.bigo.mobile.android.nimbus.async

import android.os.Build
import android.text.TextUtils

internal class ErrorReport(

    private val error: String,
    private val reqUrl: String,
    private val slowTime: Long = 0L,
    private val asyncUrl: String = "",
    private val attachUrl: String = "",

) {

    companion object {
        private const val EVENT_ID = "0592"
    }

    /**
     * The keys error, req_url and version are always present. For example, slowTime 120 adds
     * slow_time "120", while a zero time or an empty URL leaves its key out.
     */
    fun toMap() : HashMap<String, String> {
        return hashMapOf(
            "error" to error,
            "req_url" to reqUrl,
            "version" to Build.VERSION.SDK_INT.toString(),
        ).apply {
            if (slowTime > 0L) {
                set("slow_time", slowTime.toString())
            }
            if (!TextUtils.isEmpty(asyncUrl)) {
                set("async_url", asyncUrl)
            }
            if (!TextUtils.isEmpty(attachUrl)) {
                set("attach_url", attachUrl)
            }
        }
    }

    fun report() {
        AsyncLoader.config?.report?.report(EVENT_ID, toMap())
    }
}
