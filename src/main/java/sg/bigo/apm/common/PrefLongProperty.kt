/*
 * Reads call getLong with the default when the key is absent; writes go through apply, which saves
 * to disk asynchronously.
 */
package sg.bigo.apm.common

import android.content.SharedPreferences
import kotlin.reflect.KProperty

/**
 * Delegates Long property to shared preferences
 */
internal class PrefLongProperty(
        private val sharedPreferences: SharedPreferences,
        private val key: String,
        private val defaultValue: Long = 0L
) {

    operator fun getValue(thisRef: Any, property: KProperty<*>): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }

    operator fun setValue(thisRef: Any, property: kotlin.reflect.KProperty<*>, value: Long) {
        // Since apply updates the in-memory map at once, a read made right after already sees the
        // new value.
        sharedPreferences.edit().putLong(key, value).apply()
    }

}
