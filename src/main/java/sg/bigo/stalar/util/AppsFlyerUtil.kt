package sg.bigo.stalar.util

import android.text.TextUtils
import sg.bigo.stalar.statistics.StatManager
import sg.bigo.stalar.component.sp.AppsFlyerPrefs
import sg.bigo.stalar.bridge2.AppsFlyerInfoReq
import sg.bigo.stalar.bridge2.AppsFlyerUidReq

/**
 * An in-memory cache over AppsFlyerPrefs. Each getter falls back to prefs when the cached value is
 * null or empty, and keeps what it reads.
 */
object AppsFlyerUtil {

    private var pid: String? = null
    private var campaign: String? = null
    private var uid: String? = null
    private var afAdSet: String? = null
    private var afAd: String? = null

    @JvmStatic
    fun getPid(): String {
        var pid: String? =  this.pid
        // An empty value counts as missing, so prefs is read again on every call until it is
        // non-empty. The result is never null.
        if (TextUtils.isEmpty(pid)) {
            pid = AppsFlyerPrefs.getPromoteId2()
            this.pid = pid
        }
        return pid ?: ""
    }

    @JvmStatic
    fun getCampaign(): String {
        var campaign: String? = this.campaign
        if (TextUtils.isEmpty(campaign)) {
            campaign = AppsFlyerPrefs.getCampaign2()
            this.campaign = campaign
        }
        return campaign ?: ""
    }

    @JvmStatic
    fun getUid(): String {
        var uid: String? = this.uid
        if (TextUtils.isEmpty(uid)) {
            uid = AppsFlyerPrefs.getAppsFlyerUid2()
            this.uid = uid
        }
        return uid ?: ""
    }

    @JvmStatic
    fun getAfAdSet(): String {
        var afAdSet: String? = this.afAdSet
        if (TextUtils.isEmpty(afAdSet)) {
            afAdSet = AppsFlyerPrefs.getAfAdSet2()
            this.afAdSet = afAdSet
        }
        return afAdSet ?: ""
    }

    @JvmStatic
    fun getAfAd(): String {
        var afAd: String? = this.afAd
        if (TextUtils.isEmpty(afAd)) {
            afAd = AppsFlyerPrefs.getAfAd2()
            this.afAd = afAd
        }
        return afAd ?: ""
    }

    @JvmStatic
    fun saveUid(uidReq: AppsFlyerUidReq) {
        // A null uid is stored as an empty string, which getUid then treats as missing.
        val uid: String = uidReq.getUid() ?: ""
        SLog.log("AppsFlyerUtil", "save appsflyer uid: $uid")
        AppsFlyerPrefs.setAppsFlyerUid(uid)
        this.uid = uid
    }

    @JvmStatic
    fun saveCampaignInfo(req: AppsFlyerInfoReq) {
        val pid: String = req.getPromoteId() ?: ""
        val campaign: String = req.getCampaign() ?: ""
        val afAd: String = req.getAfAd() ?: ""
        val afAdSet: String = req.getAfAdSet() ?: ""
        SLog.debugShort("AppsFlyerUtil", "save pid=[$pid], campaign=[$campaign]," +
            " afAd=[$afAd], afAdSet=[$afAdSet]")
        // pid is written only when it is non-empty and differs from the stored value. The other
        // fields are written whenever they are non-empty; an empty field leaves the stored value
        // untouched.
        if (!TextUtils.isEmpty(pid) && AppsFlyerPrefs.getPromoteId2() != pid) {
            this.pid = pid
            AppsFlyerPrefs.setPromoteId(pid)
        }
        if (!TextUtils.isEmpty(campaign)) {
            this.campaign = campaign
            AppsFlyerPrefs.setCampaign(campaign)
        }
        if (!TextUtils.isEmpty(afAd)) {
            this.afAd = afAd
            AppsFlyerPrefs.setAfAd(afAd)
        }
        if (!TextUtils.isEmpty(afAdSet)) {
            this.afAdSet = afAdSet
            AppsFlyerPrefs.setAfAdSet(afAdSet)
        }

        // Reports values read back from prefs, so a field empty in this request is reported with
        // its earlier stored value. Nothing is reported until StatManager is initialized.
        if (StatManager.isInitialized()) {
            StatManager.reportCampaign(AppsFlyerPrefs.getPromoteId2(),
                AppsFlyerPrefs.getCampaign2(), AppsFlyerPrefs.getAfAd2())
        }
    }
}
