/*
 * Wraps one private SharedPreferences file, opened lazily from SdkConfig.context on first access,
 * so SdkConfig.context must be set before any call. Missing strings read as empty and missing
 * longs as 0, which HostRouter treats as no entry. Writes apply without waiting for disk.
 */
package sg.bigo.pay.sdk.base.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

object SpUtil {

    private val sharedPref: SharedPreferences by lazy {
        SdkConfig.context.getSharedPreferences("BigoPaySDK", Context.MODE_PRIVATE)
    }

    fun getString(name: String): String = sharedPref.getString(name, "") ?: ""

    fun putString(name: String, value: String) {
        sharedPref.edit { putString(name, value) }
    }

    fun getLong(name: String): Long = sharedPref.getLong(name, 0)

    fun putLong(name: String, value: Long) {
        sharedPref.edit { putLong(name, value) }
    }

    /**
     * Looks for any stored value, including entries stored with putLong.
     */
    fun contains(name: String): Boolean {
        return sharedPref.contains(name)
    }

    fun remove(name: String) {
        sharedPref.edit().remove(name).apply()
    }
}
