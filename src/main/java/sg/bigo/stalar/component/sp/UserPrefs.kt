/*
 * Keeps the logged-in user's JSON, a guest cookie renewal time and a visitor uid in the private
 * "terra.user" store. It also holds a parsed UserInfo in memory, which getCachedUserInfo fills
 * lazily and saveUserInfo replaces.
 */
package sg.bigo.stalar.component.sp

import android.content.Context
import android.text.TextUtils
import org.json.JSONObject
import sg.bigo.common.SharedPreferenceUtils
import sg.bigo.stalar.getAccountIdAsLong
import sg.bigo.stalar.bridge2.UserInfo
import sg.bigo.stalar.login.UserInfoParser
import sg.bigo.stalar.util.SLog

object UserPrefs : BasePrefs({ SharedPreferenceUtils.getSharedPreferences("terra.user", Context.MODE_PRIVATE) }) {
    // Callers reach the object as UserPrefs.instance.
    @JvmField val instance = this

    private var cachedUserInfo: UserInfo? = null

    var userInfo by PrefDelegate { PrefValue("user_info", "") }

    private fun parseUserInfo(): UserInfo? {
        return try {
            // An empty stored string gives null without attempting to parse.
            if (!TextUtils.isEmpty(userInfo)){
                UserInfoParser.parseUserInfo(JSONObject(userInfo))
            } else null
        }catch (e: Exception){
            SLog.logRaw("log-login", "parse userInfo sp error! userInfoJson=${userInfo}", e)
            null
        }.also {
            // The result is stored even when it is null, so a failed parse clears any earlier
            // cached value.
            cachedUserInfo = it
        }
    }

    fun getCachedUserInfo(): UserInfo? {
        // A null cache is not remembered as a result, so while no valid info is stored each call
        // parses again.
        return cachedUserInfo ?: parseUserInfo()
    }

    var renewGuestCookieTime by PrefDelegate { PrefValue("renew_cookie_time", 0L) }

    fun saveUserInfo(userInfoStr: String, u: UserInfo? = null) {
        userInfo = userInfoStr
        // When u is given it becomes the cache directly, and userInfoStr is not parsed.
        cachedUserInfo = u ?: parseUserInfo()
        cachedUserInfo?.let {
            // Only a userFrom of 0 records the current account id as visitorUid.
            if(it.userFrom?.toInt() == 0){
                visitorUid = getAccountIdAsLong()
                SLog.warn("acme-push", "save visitor uid: $visitorUid")
            }
        }
    }

    var visitorUid by PrefDelegate { PrefValue("visitor_uid", 0L) }
}
