/*
 * Stores two Boolean flags in launch_pref, both defaulting to false; the property names differ
 * from their keys, apm_method_trace_enable and apm_fps_config.
 */
package sg.bigo.stalar.component.sp

import android.content.Context
import sg.bigo.common.SharedPreferenceUtils

object LaunchPrefs : BasePrefs({ SharedPreferenceUtils.getSharedPreferences("launch_pref", Context.MODE_PRIVATE) }) {

    var enabledMethodTrace by PrefDelegate<Boolean> { PrefValue("apm_method_trace_enable", false) }

    var enableFPSMonitor by PrefDelegate<Boolean> { PrefValue("apm_fps_config", false) }

}
