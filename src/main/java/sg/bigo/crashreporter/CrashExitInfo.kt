/*
 * Holds one recorded process exit as a Gson record; each property maps to a snake_case JSON key,
 * and absent keys keep the zero or null defaults.
 */
package sg.bigo.crashreporter

import com.google.gson.annotations.SerializedName

data class CrashExitInfo(
    @SerializedName("reason") val reason: Int = 0,
    @SerializedName("crash_type") val crashType: String? = null,
    @SerializedName("exception_name") val exceptionName: String? = null,
    @SerializedName("crash_tag") val crashTag: String? = null,
    @SerializedName("crash_thread") val crashThread: String? = null,
    @SerializedName("crash_message") val crashMessage: String? = null,
    @SerializedName("signal") val signal: Int = 0,
    @SerializedName("crash_stack") val crashStack: String? = null,
    @SerializedName("alive_time") val aliveTime: Long = 0L,
    @SerializedName("exit_ts") val exitTimestamp: Long = 0L,
) {
    /**
     * The empty companion lets extension members be declared on CrashExitInfo.Companion.
     */
    companion object
}
