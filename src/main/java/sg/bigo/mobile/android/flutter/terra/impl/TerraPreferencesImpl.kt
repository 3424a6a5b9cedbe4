/*
 * Stores typed values in Android SharedPreferences, one private file per group named with the
 * prefix, so group "user" maps to file "terra.user". Every call reopens the file through the
 * application context. Writes use apply, which updates memory at once and disk asynchronously.
 * Puts, hasValue and getValue ignore an empty group or key, while clear and removeValue skip that
 * check.
 */
package sg.bigo.mobile.android.flutter.terra.impl

import android.content.Context
import sg.bigo.common.AppContext
import sg.bigo.mobile.android.flutter.terra.adapter.TerraPreferences

class TerraPreferencesImpl : TerraPreferences {
    /**
     * Getter evaluated on each use, so only the application context is used and no caller-supplied
     * context is retained.
     */
    private val appContext: Context
        get() = AppContext.getContext().applicationContext

    private val prefix = "terra."

    /**
     * Removes every key in the group's file; an empty group targets the file named just "terra.".
     */
    override fun clear(group: String) {
        appContext.getSharedPreferences(prefix + group, Context.MODE_PRIVATE)
            .edit().clear().apply()
    }

    override fun putBoolean(group: String, key: String, value: Boolean) {
        if (group.isNotEmpty() && key.isNotEmpty()) {
            appContext.getSharedPreferences(prefix + group, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply()
        }
    }

    override fun putInt(group: String, key: String, value: Int) {
        if (group.isNotEmpty() && key.isNotEmpty()) {
            appContext.getSharedPreferences(prefix + group, Context.MODE_PRIVATE)
                .edit().putInt(key, value).apply()
        }
    }

    override fun putLong(group: String, key: String, value: Long) {
        if (group.isNotEmpty() && key.isNotEmpty()) {
            appContext.getSharedPreferences(prefix + group, Context.MODE_PRIVATE)
                .edit().putLong(key, value).apply()
        }
    }

    // SharedPreferences has no double type, so the raw long bits are stored.
    override fun putDouble(group: String, key: String, value: Double) {
        if (group.isNotEmpty() && key.isNotEmpty()) {
            // getValue later returns this as a Long, not a Double, so readers must convert with
            // longBitsToDouble; for example, 1.0 is stored as 4607182418800017408.
            appContext.getSharedPreferences(prefix + group, Context.MODE_PRIVATE)
                .edit().putLong(key, java.lang.Double.doubleToLongBits(value)).apply()
        }
    }

    /**
     * A null value removes the key, since SharedPreferences.Editor treats putString with null like
     * remove.
     */
    override fun putString(group: String, key: String, value: String?) {
        if (group.isNotEmpty() && key.isNotEmpty()) {
            appContext.getSharedPreferences(prefix + group, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply()
        }
    }

    override fun hasValue(group: String, key: String): Boolean {
        if (group.isNotEmpty() && key.isNotEmpty()) {
            return appContext.getSharedPreferences(prefix + group, Context.MODE_PRIVATE)
                .contains(key)
        }

        return false
    }

    /**
     * Reads the group's whole map via getAll and picks the key, so the result has whatever type
     * the put stored; a missing key or empty argument gives null.
     */
    override fun getValue(group: String, key: String): Any? {
        if (group.isNotEmpty() && key.isNotEmpty()) {
            return appContext.getSharedPreferences(prefix + group, Context.MODE_PRIVATE)
                .all[key]
        }

        return null
    }

    /**
     * No empty check here: an empty key or group is passed straight to SharedPreferences.
     */
    override fun removeValue(group: String, key: String) {
        appContext.getSharedPreferences(prefix + group, Context.MODE_PRIVATE)
            .edit().remove(key).apply()
    }
}
