/*
 * Module contract that exposes device details as a map of string keys to string values.
 */
package sg.bigo.mobile.android.flutter.terra.adapter

import sg.bigo.mobile.android.flutter.terra.Module

interface TerraDeviceInfo : Module {
    val deviceInfo: Map<String, String>
}
