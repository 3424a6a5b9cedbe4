/*
 * Stores app-wide settings in the SharedPreferences file app_pref, opened in private mode by the
 * lambda handed to BasePrefs. Each var is delegated through PrefDelegate to a key and a default
 * value, using PrefValue for single values and PrefStringSet for the set of uids. Kotlin callers
 * can use the object directly, and @JvmField makes instance a static field for Java code.
 */
package sg.bigo.stalar.component.sp

import android.content.Context
import sg.bigo.common.SharedPreferenceUtils

object AppPrefs : BasePrefs(
    { SharedPreferenceUtils.getSharedPreferences("app_pref", Context.MODE_PRIVATE) }
) {
    // Callers reach the object as AppPrefs.instance.
    @JvmField val instance = this
    var appVersionCode by PrefDelegate { PrefValue("app_version_code", 0) }
    var lastJniCrashTime by PrefDelegate { PrefValue("last_jni_crash_time", 0L) }
    var lastReportRiskControlDaily by PrefDelegate { PrefValue("last_report_risk_control_daily", 0L) }
    //是否需要上传日志
    var isNeedUploadLog by PrefDelegate { PrefValue("need_upload_log", false) }
    //上次上传日志时间戳
    var lastUploadLogTs by PrefDelegate { PrefValue("last_upload_log_time", 0L) }

    // The default set holds the single string "0" rather than being empty.
    var uidLogined by PrefDelegate { PrefStringSet("uid_used", setOf("0")) }
    var phone by PrefDelegate { PrefValue("phone", "") }
    var phoneCC by PrefDelegate { PrefValue("phone_cc", "") }
    var serverCountryCode by PrefDelegate { PrefValue("server_country_code", "") }
    var serverLanguageCode by PrefDelegate { PrefValue("server_language_code", "") }
    var serverUserCurrency by PrefDelegate { PrefValue("server_user_currency", "") }
}
