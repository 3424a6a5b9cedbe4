package sg.bigo.mobile.android.flutter.terra.adapter

import sg.bigo.mobile.android.flutter.terra.Module

/**
 * Every level takes a tag and a message and returns nothing.
 */
interface TerraLocalStore : Module {
    fun warn(tag: String, message: String)
    fun verbose(tag: String, message: String)
    fun error(tag: String, message: String)
    fun info(tag: String, message: String)
    fun debug(tag: String, message: String)
}
