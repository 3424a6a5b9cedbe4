/*
 * Groups debug overrides in the terra.dev_pref store. Four string preferences are exposed as
 * PrefDelegate2 objects that callers use directly, and one Boolean switch is read and written as a
 * delegated property.
 */
package sg.bigo.stalar.component.sp

import android.content.Context
import sg.bigo.common.SharedPreferenceUtils

object DevPrefs : BasePrefs({ SharedPreferenceUtils.getSharedPreferences("terra.dev_pref", Context.MODE_PRIVATE) }) {
    // Callers reach the object as DevPrefs.instance.
    @JvmField val instance = this

    val debugCountryCodePref = PrefDelegate2<String>("key_debug_country_code", "")

    val debugLocalIpCountryCodePref = PrefDelegate2<String>("key_debug_local_ip_country_code", "")

    val debugUidPref = PrefDelegate2<String>("debugSetMyUid", "")

    val debugCookiesPref = PrefDelegate2<String>("debugSetMyCookies", "")

    var deviceIdMutable by PrefDelegate<Boolean> { PrefValue("KeyDeviceIdChangerSwitch", false) }

}
