package sg.bigo.stalar.component.sp

import sg.bigo.common.SharedPreferenceUtils

object LaunchPrefs : BasePrefs({ SharedPreferenceUtils.getSharedPreferences("launch_pref", 0) }) {

    var enabledMethodTrace by PrefDelegate<Boolean> { PrefValue("apm_method_trace_enable", false) }

    // Stored under "apm_fps_config". Both switches read false when unset.
    var enableFPSMonitor by PrefDelegate<Boolean> { PrefValue("apm_fps_config", false) }

}
