/*
 * Builds and sends the base lifecycle reports through the cache layer's StatReporter: install or
 * update, login, register and daily. reportInstallIfNeeded compares the version stored in the
 * "BLivePreference" preferences with the app's current one and reports only when they differ or
 * nothing is stored. Install, login and register reports are each followed by a daily report,
 * which also records when it was sent. The class is a lazily created singleton that keeps the last
 * reported version in memory.
 */
package sg.bigo.sdk.blivestat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.sdk.blivestat.ad.StatConfig;
import sg.bigo.sdk.blivestat.cache.CacheManager;
import sg.bigo.sdk.blivestat.database.StatCacheManager;
import sg.bigo.sdk.blivestat.device.DeviceInfo;
import sg.bigo.sdk.blivestat.device.DualSimManager;
import sg.bigo.sdk.blivestat.device.SessionUtils;
import sg.bigo.sdk.blivestat.device.SystemInfo;
import sg.bigo.sdk.blivestat.info.basestat.proto.BigoDailyReport;
import sg.bigo.sdk.blivestat.info.basestat.proto.BigoInstall;
import sg.bigo.sdk.blivestat.info.basestat.proto.BigoLogin;
import sg.bigo.sdk.blivestat.info.basestat.proto.BigoRegister;
import sg.bigo.sdk.blivestat.info.report.StaticsInfoFiller;
import sg.bigo.sdk.blivestat.log.LogRouter;
import sg.bigo.sdk.blivestat.storage.EventStorage;

final class StatReporter {
    /**
     * Version code of the last reported install, -1 if none.
     */
    private int versionCode = -1;

    /**
     * Version name of the last reported install, empty if none; it is loaded and saved together
     * with versionCode.
     */
    private String versionName = "";

    /**
     * Optional hook that is told the install type after each install report attempt.
     */
    private InstallCallback installCallback = null;


    public static StatReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    void reportInstallIfNeeded(Context context) {
        if (context == null) {
            LogRouter.info("BLiveStatisSDK", "sendInstallationReportIfNotYet context==null");
            return;
        }
        // Prefs are read only while either cached value is still unset; once both hold real
        // values, later calls compare against memory.
        if (versionCode == -1 || TextUtils.isEmpty(versionName)) {
            versionCode = context.getSharedPreferences("BLivePreference",
                    Context.MODE_PRIVATE).getInt("PREF_KEY_VERSION_NO",
                    -1);
            versionName = context.getSharedPreferences("BLivePreference",
                    Context.MODE_PRIVATE).getString("PREF_KEY_VERSION_NAME",
                    "");
        }
        int newVersionCode = -1;
        String newVersionName = "";
        // Set true below only when the stored version equals the current one, which skips the
        // report entirely.
        boolean isNewInstall = false;
        //只有版本号不一致的时候，才重新上报install
        try {
            newVersionCode = SystemInfo.getVersionCode(context);
            newVersionName = SystemInfo.getVersionName(context);
            // Example: stored 12/"1.2" with current 12/"1.2" sets the flag, while stored 12/"1.2"
            // with current 13/"1.3" leaves it false.
            if (versionCode != -1 && !versionName.equals("") &&
                    versionCode == newVersionCode && newVersionName.equals(versionName)) {
                isNewInstall = true;
            }
        } catch (Exception e) {
            // A failure while reading the current version leaves the flag false, so the report
            // below still goes out.
            LogRouter.info("BLiveStatisSDK", "sendInstallationReportIfNotYet exception :" + e);
        }

        if (!isNewInstall) {
            // Recomputed as "nothing stored": a first run with -1/"" cached gives type 1
            // (install), and anything else, such as 12/"1.2" moving to 13/"1.3", gives type 0
            // (update).
            isNewInstall = versionCode == -1 && versionName.equals("");
            boolean reported = reportInstall(context, isNewInstall ? 1 : 0);
            // The callback hears the type whether or not the report counted as sent.
            if (this.installCallback != null) {
                this.installCallback.onInstalled(isNewInstall ? 1 : 0);
            }

            LogRouter.error("BLiveStatisSDK", "really report Install" + reported);
            //同时上报了一条install 和 dau
            if (reported) {
                SharedPreferences.Editor editor = context.getSharedPreferences("BLivePreference",
                        Context.MODE_PRIVATE).edit();
                editor.putInt("PREF_KEY_VERSION_NO", newVersionCode);
                editor.putString("PREF_KEY_VERSION_NAME", newVersionName);
                editor.apply();
                // Memory is updated to match prefs, so the next call compares against the new
                // version without rereading.
                this.versionCode = newVersionCode;
                this.versionName = newVersionName;
            }
        }

    }

    private StatReporter() {
    }

    /**
     * Sends an install report for type 1, or an update report for any other type, plus a daily
     * report. It returns whether the filled data carries a non-empty device id, not whether
     * sending succeeded.
     */
    private boolean reportInstall(Context context, int type) {
        if (context == null) {
            LogRouter.info("BLiveStatisSDK", "reportInstall context==null");
            return false;
        }
        BigoInstall data = new BigoInstall();
        if (type == 1) {
            data.putEventMap("installtype", "install");
        } else {
            data.putEventMap("installtype", "update");
        }
        data.putEventMap("googleadid", StatConfig.getConfig().getAppInfo().getAdvertisingId());
        StaticsInfoFiller.fillCommonInfo(context, data, StatConfig.getConfig());
        // Read after fillCommonInfo, so the check sees whatever common info was filled in.
        boolean imeiFlag = !TextUtils.isEmpty(data.deviceid);
        sg.bigo.sdk.blivestat.cache.StatReporter.reportInstall(context, data, true);
        // Each install or update report is followed by a daily report.
        reportDailyReport(context);
        return imeiFlag;
    }

    void setInstallCallback(InstallCallback installCallback) {
        this.installCallback = installCallback;
    }

    /**
     * Sends a login report with the current session id, then a daily report; a null context sends
     * neither.
     */
    void reportLogin(Context context, String loginType) {
        if (context == null) {
            LogRouter.info("BLiveStatisSDK", "reportLogin context==null");
            return;
        }
        LogRouter.error("BLiveStatisSDK", "reportRegister reportLogin" + loginType);
        BigoLogin data = new BigoLogin();
        data.putEventMap("logintype", loginType);
        data.sessionid = SessionUtils.getSessionId();
        data.putEventMap("googleadid", StatConfig.getConfig().getAppInfo().getAdvertisingId());
        StaticsInfoFiller.fillCommonInfo(context, data, StatConfig.getConfig());
        sg.bigo.sdk.blivestat.cache.StatReporter.reportLogin(context, data, true);
        reportDailyReport(context);
    }

    /**
     * Assembles the daily report from the session, SIM, Android id, host extras, cache sizes and
     * SDK flags, then sends it and saves the send time. The debug log runs before the null check.
     */
    void reportDailyReport(Context context) {
        LogRouter.debug("BLiveStatisSDK","DailyReport start report, context: " + context + " HighPriority Cache size: " + StatCacheManager.getHighPriorityCacheSize());
        if (context == null) {
            LogRouter.info("BLiveStatisSDK", "reportDailyReport context==null");
            return;
        }
        BigoDailyReport data = new BigoDailyReport();
        data.putEventMap("isbackground", "false");
        data.putEventMap("googleadid", StatConfig.getConfig().getAppInfo().getAdvertisingId());
        data.sessionid = SessionUtils.getSessionId();

        String simInfoStr = this.getSimInfoString();
        // No SIMs or a JSON error yields null, and the SIMInfo key is then left out.
        if (simInfoStr != null) {
            data.putEventMap("SIMInfo", simInfoStr);
        }

        String androidId = DeviceInfo.getAndroidId(context);
        // An empty Android id is omitted rather than sent blank.
        if (!TextUtils.isEmpty(androidId)) {
            data.putEventMap("androidId", androidId);
        }

        Map<String, String> extraParams = StatConfig.getConfig().getExtraParams();
        if (extraParams != null) {
            for (Map.Entry<String, String> item : extraParams.entrySet()) {
                String key = item.getKey();
                String value = item.getValue();
                // Extra entries with an empty key or value are skipped.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    data.putEventMap(key, value);
                }
            }
        }
        data.putEventMap("httpCacheSize", String.valueOf(StatCacheManager.getCacheSize()));
        data.putEventMap("tcpCacheSize", String.valueOf(CacheManager.Companion.get().size()));
        data.putEventMap("dauHighestPriority", String.valueOf(StatisSdk.getInstance().isEnabledFlag()));
        data.putEventMap("dauSendBeforeSave", String.valueOf(StatisSdk.getInstance().isReportEnabled()));
        data.putEventMap("cacheCheckerInterval", String.valueOf(CacheChecker.getInterval()));
        data.putEventMap("highPriorityCache", String.valueOf(StatCacheManager.getHighPriorityCacheSize()));
        // Every recorder stat is copied as is, without the empty check applied to the extras.
        for (Map.Entry<String, String> item : DauStatusRecorder.getReportStats().entrySet()) {
            data.putEventMap(item.getKey(), item.getValue());
        }
        // Common info is filled after all event-specific fields.
        StaticsInfoFiller.fillCommonInfo(context, data, StatConfig.getConfig());

        sg.bigo.sdk.blivestat.cache.StatReporter.reportDailyReport(context, data, true);
        // The time is taken right after the report call returns.
        EventStorage.saveDauReportTime(context, System.currentTimeMillis());
    }

    /**
     * Sends a register report tagged with registerType, then a daily report; a null context sends
     * neither.
     */
    void reportRegister(Context context, String registerType) {
        if (context == null) {
            LogRouter.info("BLiveStatisSDK", "reportRegister context==null");
            return;
        }
        LogRouter.error("BLiveStatisSDK", "reportRegister registerType" + registerType);
        BigoRegister data = new BigoRegister();
        data.putEventMap("registertype", registerType);
        data.putEventMap("googleadid", StatConfig.getConfig().getAppInfo().getAdvertisingId());
        StaticsInfoFiller.fillCommonInfo(context, data, StatConfig.getConfig());
        sg.bigo.sdk.blivestat.cache.StatReporter.reportRegister(context, data, true);
        reportDailyReport(context);
    }

    /**
     * Serializes each SIM's state, slot, MCC/MNC and operator into a JSON array string, e.g. two
     * SIMs give "[{...},{...}]". It returns null when there are no SIMs or JSON building fails.
     */
    private String getSimInfoString() {
        DualSimManager dualSimManager = DualSimManager.getInstance();
        List<DualSimManager.SimInfo> simInfos = dualSimManager.getSims();
        String infoStr = null;
        if (!simInfos.isEmpty()) {
            try {
                JSONArray infosJarray = new JSONArray();

                for (DualSimManager.SimInfo info : simInfos) {
                    JSONObject jsonInfo = new JSONObject();
                    jsonInfo.put("simState", info.getSimState());
                    jsonInfo.put("slotIdx", info.getSimSlot());
                    jsonInfo.put("simOperator", info.getMccMnc());
                    jsonInfo.put("networkOperator", info.getOperator());
                    infosJarray.put(jsonInfo);
                }

                infoStr = infosJarray.toString();
            } catch (JSONException e) {
                LogRouter.info("BLiveStatisSDK", "getSimInfoString error:" + e.getMessage());
            }
        }

        return infoStr;
    }

    /**
     * Told 1 for a fresh install or 0 for an update after each install attempt.
     */
    public interface InstallCallback {
        void onInstalled(int installType);
    }

    /**
     * Holder class: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        private static final StatReporter INSTANCE = new StatReporter();
    }
}
