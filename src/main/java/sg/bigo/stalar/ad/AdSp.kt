/*
 * Keeps advertising ID and Play install referrer values in the private "ad_pref" shared
 * preferences file. Each value is an internal property backed by a PrefDelegate that pairs a key
 * with a default. All defaults are empty strings except is_limit_ad_tracking_enabled, which is a
 * Boolean defaulting to false. The install time, click time and the "_ts" entries are stored as
 * strings, so callers must convert them if they need numbers.
 */
package sg.bigo.stalar.ad

import android.content.Context
import sg.bigo.common.SharedPreferenceUtils
import sg.bigo.stalar.component.sp.BasePrefs
import sg.bigo.stalar.component.sp.PrefDelegate

/**
 * The preferences are supplied through a lambda rather than opened here, and BasePrefs decides
 * when to call it.
 */
object AdSp : BasePrefs({ SharedPreferenceUtils.getSharedPreferences("ad_pref", Context.MODE_PRIVATE) }) {

    private val adIdDelegate = PrefDelegate { PrefValue("ad_id", "") }
    internal var adId by adIdDelegate

    private val limitAdTrackingDelegate =
        PrefDelegate { PrefValue("is_limit_ad_tracking_enabled", false) }
    internal var isLimitAdTrackingEnabled by limitAdTrackingDelegate

    private val adIdReportTimeDelegate = PrefDelegate { PrefValue("ad_id_ts", "") }
    internal var adIdReportTime by adIdReportTimeDelegate

    private val gpReferrerDelegate = PrefDelegate { PrefValue("gp_referrer", "") }
    internal var gpReferrer by gpReferrerDelegate

    private val referrerClickTimeDelegate =
        PrefDelegate { PrefValue("gp_referrer_click_time", "") }
    internal var referrerClickTime by referrerClickTimeDelegate

    private val appInstallTimeDelegate = PrefDelegate { PrefValue("app_install_time", "") }
    internal var appInstallTime by appInstallTimeDelegate

    private val gpReferrerQueryTimeDelegate =
        PrefDelegate { PrefValue("gp_referrer_ts", "") }
    internal var gpReferrerQueryTime by gpReferrerQueryTimeDelegate
}
