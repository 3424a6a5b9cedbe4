/*
 * Module contract for typed key-value storage grouped under a name. It can put strings, booleans,
 * ints, longs and doubles, read any value back untyped, check or remove one key, or clear a whole
 * name.
 */
package sg.bigo.mobile.android.flutter.terra.adapter

import sg.bigo.mobile.android.flutter.terra.Module

interface TerraPreferences : Module {
    fun putString(name: String, key: String, value: String?)
    fun putBoolean(name: String, key: String, value: Boolean)
    fun putInt(name: String, key: String, value: Int)
    fun putLong(name: String, key: String, value: Long)
    fun putDouble(name: String, key: String, value: Double)
    fun clear(name: String)
    fun getValue(name: String, key: String): Any?
    fun hasValue(name: String, key: String): Boolean
    fun removeValue(name: String, key: String)
}
