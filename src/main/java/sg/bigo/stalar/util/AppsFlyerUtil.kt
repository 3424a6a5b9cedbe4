/*
 * Keeps the attribution values pid, campaign, uid, ad set and ad in memory, backed by
 * AppsFlyerPrefs. Each getter returns the cached field, and when that field is null or empty it
 * reloads the field from prefs and caches it, returning "" if prefs hold null. saveUid always
 * overwrites the uid. saveCampaignInfo writes only the non-empty fields it receives, then reports
 * the merged stored values to StatManager.
 */
package sg.bigo.stalar.util

import android.text.TextUtils
import sg.bigo.stalar.statistics.StatManager
import sg.bigo.stalar.component.sp.AppsFlyerPrefs
import sg.bigo.stalar.bridge2.AppsFlyerInfoReq
import sg.bigo.stalar.bridge2.AppsFlyerUidReq

object AppsFlyerUtil {

    /**
     * Null or "" in these fields means "not loaded", so a getter keeps re-reading prefs for as
     * long as prefs hold an empty value.
     */
    private var pid: String? = null
    private var campaign: String? = null
    private var uid: String? = null
    private var afAdSet: String? = null
    private var afAd: String? = null

    @JvmStatic
    fun getPid(): String {
        var pid: String? =  this.pid
        if (TextUtils.isEmpty(pid)) {
            pid = AppsFlyerPrefs.promoteId
            this.pid = pid
        }
        return pid ?: ""
    }

    @JvmStatic
    fun getCampaign(): String {
        var campaign: String? = this.campaign
        if (TextUtils.isEmpty(campaign)) {
            campaign = AppsFlyerPrefs.campaign
            this.campaign = campaign
        }
        return campaign ?: ""
    }

    @JvmStatic
    fun getUid(): String {
        var uid: String? = this.uid
        if (TextUtils.isEmpty(uid)) {
            uid = AppsFlyerPrefs.appsFlyerUid
            this.uid = uid
        }
        return uid ?: ""
    }

    @JvmStatic
    fun getAfAdSet(): String {
        var afAdSet: String? = this.afAdSet
        if (TextUtils.isEmpty(afAdSet)) {
            afAdSet = AppsFlyerPrefs.afAdSet
            this.afAdSet = afAdSet
        }
        return afAdSet ?: ""
    }

    @JvmStatic
    fun getAfAd(): String {
        var afAd: String? = this.afAd
        if (TextUtils.isEmpty(afAd)) {
            afAd = AppsFlyerPrefs.afAd
            this.afAd = afAd
        }
        return afAd ?: ""
    }

    @JvmStatic
    fun saveUid(uidReq: AppsFlyerUidReq) {
        // A null uid is saved as "", which replaces any stored uid, whereas saveCampaignInfo skips
        // empty values.
        val uid: String = uidReq.uid ?: ""
        SLog.info("AppsFlyerUtil", "save appsflyer uid: $uid")
        AppsFlyerPrefs.appsFlyerUid = uid
        this.uid = uid
    }

    @JvmStatic
    fun saveCampaignInfo(req: AppsFlyerInfoReq) {
        val pid: String = req.promoteId ?: ""
        val campaign: String = req.campaign ?: ""
        val afAd: String = req.afAd ?: ""
        val afAdSet: String = req.afAdSet ?: ""
        SLog.debugShort("AppsFlyerUtil", "save pid=[$pid], campaign=[$campaign]," +
            " afAd=[$afAd], afAdSet=[$afAdSet]")
        // pid is written only when it is non-empty and differs from the stored one; the other
        // fields only need to be non-empty, so an empty field in the request keeps the earlier
        // value.
        if (!TextUtils.isEmpty(pid) && AppsFlyerPrefs.promoteId != pid) {
            this.pid = pid
            AppsFlyerPrefs.promoteId = pid
        }
        if (!TextUtils.isEmpty(campaign)) {
            this.campaign = campaign
            AppsFlyerPrefs.campaign = campaign
        }
        if (!TextUtils.isEmpty(afAd)) {
            this.afAd = afAd
            AppsFlyerPrefs.afAd = afAd
        }
        if (!TextUtils.isEmpty(afAdSet)) {
            this.afAdSet = afAdSet
            AppsFlyerPrefs.afAdSet = afAdSet
        }

        // The report reads back from prefs and so sends merged values: after an earlier pid "p1",
        // a request carrying only campaign "c2" reports ("p1", "c2", stored afAd). Nothing is
        // reported or queued when StatManager is not initialized.
        if (StatManager.isInitialized()) {
            StatManager.reportCampaign(AppsFlyerPrefs.promoteId,
                AppsFlyerPrefs.campaign, AppsFlyerPrefs.afAd)
        }
    }
}
