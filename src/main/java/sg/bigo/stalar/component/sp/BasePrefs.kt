/*
 * Gives typed read, write and remove access to a SharedPreferences store that the constructor
 * receives as a function, so every operation calls prefs() again to get the store. PrefValue
 * chooses the storage type from the runtime type of its default value. PrefStringSet does the same
 * for string sets, and PrefDelegate2 only forwards to a PrefValue. When a stored value's type does
 * not match, the read throws ClassCastException, and the handles then delete the key and return
 * the default.
 */
package sg.bigo.stalar.component.sp

import android.content.SharedPreferences
import androidx.core.content.edit

open class BasePrefs constructor(val prefs: () -> SharedPreferences) {

    inner class PrefValue<T : Any> constructor(private val key: String, private val default: T) :
        PrefBase<T>(key, default) {

        /**
         * The branch follows the runtime type of the new value. A ByteArray is saved as a UTF-8
         * decoded string, and getValue encodes it back. For any other type the exception is thrown
         * inside the edit block before the block finishes, so the edit is not applied.
         */
        override fun setValue(value: T) {
            prefs().edit {
                when (value) {
                    is String -> {
                        putString(key, value)
                    }
                    is Int -> {
                        putInt(key, value)
                    }
                    is Long -> {
                        putLong(key, value)
                    }
                    is Boolean -> {
                        putBoolean(key, value)
                    }
                    is ByteArray -> {
                        putString(key, value.toString(Charsets.UTF_8))
                    }
                    else -> throw IllegalArgumentException("not support type ${default?.javaClass}")
                }
            }
        }

        fun remove() {
            prefs().edit {
                remove(key)
            }
        }

        /**
         * The getter is chosen by the default's type, not the stored one. With a default of 0L,
         * getLong is used, so a key that holds a String makes the read throw.
         */
        override fun getValue(): T = try {
            with(prefs()) {
                @Suppress("UNCHECKED_CAST")
                when (default){
                    is String -> getString(key, default)
                    is Int -> getInt(key, default)
                    is Long -> getLong(key, default)
                    is Boolean -> getBoolean(key, default)
                    is ByteArray -> getString(key, default.toString(Charsets.UTF_8))?.
                    toByteArray(Charsets.UTF_8)
                    else -> throw IllegalArgumentException("not support type ${default?.javaClass}")
                } as T
            }
        } catch (e: ClassCastException){
            // Deleting the mismatched entry means the next read returns the default without
            // throwing again.
            remove()
            default
        }
    }

    inner class PrefDelegate2<T : Any> constructor(
        private val key: String,
        private val default: T
    ) {
        /**
         * Made once per delegate, so every get and set goes through the same key and default.
         */
        private var pref = PrefValue(key, default)

        fun get(): T {
            return pref.getValue()
        }

        fun set(value: T) {
            pref.setValue(value)
        }
    }

    /**
     * key is only a constructor parameter here, so each subclass keeps its own copy.
     */
    abstract class PrefBase<T : Any> constructor(key: String, private val default: T) {

        abstract fun getValue(): T

        abstract fun setValue(value: T)
    }

    inner class PrefStringSet<T : Set<String>> constructor(
        private val key: String,
        private val default: T
    ) :
        PrefBase<T>(key, default) {

        override fun setValue(value: T) {
            prefs().edit {
                putStringSet(key, value)
            }
        }

        fun remove() {
            prefs().edit {
                remove(key)
            }
        }

        /**
         * Same recovery as PrefValue.getValue: on a type mismatch the key is removed and the
         * default is returned.
         */
        override fun getValue(): T = try {
            with(prefs()) {
                @Suppress("UNCHECKED_CAST")
                getStringSet(key, default) as T
            }
        } catch (e: ClassCastException) {
            remove()
            default
        }
    }
}
