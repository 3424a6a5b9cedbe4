/*
 * Reports the default locale's language and country codes as a newly built map on each read.
 */
package sg.bigo.mobile.android.flutter.terra.impl

import sg.bigo.mobile.android.flutter.terra.adapter.TerraDeviceInfo
import java.util.Locale

class TerraDeviceAdapterImpl : TerraDeviceInfo {
    override val deviceInfo: Map<String, String> get() {
        val language = Locale.getDefault().language
        val country = Locale.getDefault().country
        // Both keys are always present, but country is an empty string when the default locale
        // defines none.
        return hashMapOf<String, String>().apply {
            this["language"] = language
            this["country"] = country
        }
    }
}
