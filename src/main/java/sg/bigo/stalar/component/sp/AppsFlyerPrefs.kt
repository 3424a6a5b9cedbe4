/*
 * Holds five string preferences in the apps_flyer_pref store. Each one is read and written through
 * a PrefDelegate and defaults to an empty string.
 */
package sg.bigo.stalar.component.sp

import android.content.Context
import sg.bigo.common.SharedPreferenceUtils

object AppsFlyerPrefs : BasePrefs({ SharedPreferenceUtils.getSharedPreferences("apps_flyer_pref", Context.MODE_PRIVATE) }) {

    var appsFlyerUid by PrefDelegate<String> { PrefValue("apps_flyer_uid", "") }

    var promoteId by PrefDelegate<String> { PrefValue("promote_id", "") }

    // Backed by the key campion, not campaign.
    var campaign by PrefDelegate<String> { PrefValue("campion", "") }

    var afAd by PrefDelegate<String> { PrefValue("af_ad", "") }

    var afAdSet by PrefDelegate<String> { PrefValue("af_ad_set", "") }

}
