/*
 * Wraps a SharedPreferences file named from the given name, the app key and the process suffix, so
 * each app and process has its own store. Missing values read back as an empty string or -1.
 * Writes use apply, so they are asynchronous.
 */
package sg.bigo.sdk.stat.storage

import android.content.Context
import android.content.SharedPreferences
import sg.bigo.sdk.stat.config.Config

internal class PrefsStore(context: Context, config: Config, name: String) {
    private val prefs: SharedPreferences =
            context.getSharedPreferences(
                    "${name}_${config.appKey}_${config.processSuffix}",
                    Context.MODE_PRIVATE
            )

    fun getString(key: String?): String {
        if (key.isNullOrEmpty()) return ""
        return prefs.getString(key, "") ?: ""
    }

    fun getInt(key: String): Int {
        // An empty key returns the same -1 as a missing entry.
        if (key.isEmpty()) return -1
        return prefs.getInt(key, -1)
    }

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}
