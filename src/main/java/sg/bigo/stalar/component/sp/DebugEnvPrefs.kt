/*
 * Reads three string environment indexes from the terra.api_env store and turns them into Boolean
 * checks against fixed digit strings, plus presence tests. The indexes are private, and nothing in
 * this object writes them.
 */
package sg.bigo.stalar.component.sp

import android.content.Context
import android.text.TextUtils
import sg.bigo.common.SharedPreferenceUtils

object DebugEnvPrefs : BasePrefs({ SharedPreferenceUtils.getSharedPreferences("terra.api_env", Context.MODE_PRIVATE) }) {
    // Callers reach the object as DebugEnvPrefs.instance.
    @JvmField val instance = this

    private var envIndex by PrefDelegate<String> { PrefValue("env_index", "") }

    private var settingsEnvIndex by PrefDelegate<String> { PrefValue("settings_env_index", "") }

    private var overwallEnvIndex by PrefDelegate<String> { PrefValue("overwall_env_index", "") }

    val isOverwallEnvIndexOne: Boolean
        get() = overwallEnvIndex == "1"

    // Checks compare the stored string exactly, so for example a stored "00" does not count as the
    // release index.
    val isReleaseEnv: Boolean
        get() = envIndex == "0"

    val isEnvIndexFour: Boolean
        get() = envIndex == "4"

    val isEnvIndexFive: Boolean
        get() = envIndex == "5"

    val isSettingsEnvIndexOne: Boolean
        get() = settingsEnvIndex == "1"

    val isEnvIndexOne: Boolean
        get() = envIndex == "1"

    val isGrayEnv: Boolean
        get() = envIndex == "2"

    val isEnvIndexThree: Boolean
        get() = envIndex == "3"

    // TextUtils.isEmpty is true for null or a zero-length string, so a stored space counts as set.
    fun hasSettingsEnvIndex(): Boolean {
        return !TextUtils.isEmpty(settingsEnvIndex)
    }

    fun hasOverwallEnvIndex(): Boolean {
        return !TextUtils.isEmpty(overwallEnvIndex)
    }

    fun hasEnvIndex(): Boolean {
        return !TextUtils.isEmpty(envIndex)
    }

}
