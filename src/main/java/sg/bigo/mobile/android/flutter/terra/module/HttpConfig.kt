/*
 * Lets a TerraOptions builder chain register a TerraHttpProfile for TerraHttpModule in
 * ProfileRegistry, returning the same builder.
 */
package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.mobile.android.flutter.terra.ProfileRegistry
import sg.bigo.mobile.android.flutter.terra.TerraOptions
import sg.bigo.mobile.android.flutter.terra.adapter.TerraHttpProfile

fun TerraOptions.Builder.httpConfig(provider : TerraHttpProfile) = apply {
    ProfileRegistry.register(TerraHttpModule::class.java, provider)
}
