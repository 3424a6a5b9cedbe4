/*
 * Module contract giving the host app's build mode, version name, package name and app version.
 */
package sg.bigo.mobile.android.flutter.terra.adapter

import sg.bigo.mobile.android.flutter.terra.Module

interface TerraAppInfo : Module {
    val buildMode: AppBuildMode
    val versionName: String
    val packageName: String
    val appVersion: String
}
