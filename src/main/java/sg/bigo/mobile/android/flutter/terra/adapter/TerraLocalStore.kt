package sg.bigo.mobile.android.flutter.terra.adapter

import sg.bigo.mobile.android.flutter.terra.Module

/**
 * Every write takes a string key and a string value and returns nothing.
 */
interface TerraLocalStore : Module {
    fun update(key: String, value: String)
    fun overwrite(key: String, value: String)
    fun save(key: String, value: String)
    fun store(key: String, value: String)
    fun append(key: String, value: String)
}
