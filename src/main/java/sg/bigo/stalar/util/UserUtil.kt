/*
 * Reads the user's currency and country codes from the cached user info in UserPrefs, giving ""
 * when none is cached, or null for getUserCountryCode. Language resolves from memory, then
 * AppPrefs.serverLanguageCode, then the device locale.
 */
package sg.bigo.stalar.util

import android.text.TextUtils
import java.util.Locale
import sg.bigo.stalar.component.sp.AppPrefs
import sg.bigo.stalar.component.sp.UserPrefs

object UserUtil {

    private var language: String? = null

    @JvmStatic
    fun getUserCurrency(): String {
        return UserPrefs.getCachedUserInfo()?.userCurrency ?: ""
    }

    @JvmStatic
    fun getUserCountryCode(): String? {
        // Unlike its siblings, this returns null rather than "" when no info is cached.
        return UserPrefs.getCachedUserInfo()?.countryCode
    }

    @JvmStatic
    fun getLanguage(): String {
        var language = this.language
        // The value from prefs is not cached back into memory. Example: memory null and prefs ""
        // fall through to the locale language, such as "en".
        if(TextUtils.isEmpty(language)){
            language = AppPrefs.serverLanguageCode
        }
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().language
        }
        return language ?:""
    }

    @JvmStatic
    fun setLanguage(language: String?) {
        // null is ignored and the old value stays; "" is stored, but getLanguage treats it as
        // missing.
        if (language != null) {
            this.language = language
            AppPrefs.serverLanguageCode = language
        }
    }

    @JvmStatic
    fun getUserIpCountryCode(): String {
        return UserPrefs.getCachedUserInfo()?.countryCodeByIp ?: ""
    }

}
