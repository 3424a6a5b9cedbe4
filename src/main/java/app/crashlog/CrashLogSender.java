/*
 * Sends follow-up data after a crash. A singleton keeps the upload settings, replays one stored
 * crash statistics message through StatisSdk, and schedules an xlog upload through
 * CrashLogUploader. The xlog task reads uid and cookie from the provider given to setUserInfo;
 * without one they stay 0 and null. resendPendingLogs reads the stored message and clears it on
 * every path. In full mode, when the crash was not caught, it posts sendXlogTask through
 * MainThreadUtils 3 seconds later. getUploadUrl resolves the upload URL lazily, and
 * ZipAndUploadTask reuses it.
 */
package app.crashlog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.log.Logger;
import app.log.LogFacade;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import sg.bigo.common.AppContext;
import sg.bigo.common.MainThreadUtils;
import sg.bigo.crashreporter.base.CrashPrefs;
import sg.bigo.crashreporter.base.UnsignedFormat;
import sg.bigo.crashreporter.config.AppInfoProvider;
import sg.bigo.crashreporter.config.CrashConfig;
import sg.bigo.crashreporter.config.CrashManager;
import sg.bigo.sdk.blivestat.StatisSdk;

public class CrashLogSender {
    private String uploadUrl;
    private byte[] cookie;
    private long uid;
    private int appId;
    private Gson gson;
    private String fullUrl;
    private String versionName;
    private AppInfoProvider userInfo;
    /**
     * One shared Runnable, so every post schedules the same instance.
     */
    private Runnable sendXlogTask = new sendXlog();

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SenderHolder {
        static CrashLogSender instance = new CrashLogSender(AppContext.getContext());
    }

    public static CrashLogSender getInstance() {
        return SenderHolder.instance;
    }

    /**
     * The Context argument is not used; the version name is read once here and reused by every
     * xlog upload.
     */
    private CrashLogSender(Context anchor) {
        this.gson = new Gson();
        this.versionName = AppContext.getVersionName();
    }

    public String getUploadUrl() {
        // Caches the first non-empty value. Because the check is for emptiness, an empty prefix
        // stored by setConfigInfo is replaced here by the CrashManager prefix or the built-in
        // default, whose trailing '?' lets callers append query parameters directly.
        if (TextUtils.isEmpty(this.uploadUrl)) {
            if (!TextUtils.isEmpty(CrashManager.getUploadUrlPrefix())) {
                this.uploadUrl = CrashManager.getUploadUrlPrefix();
            } else {
                this.uploadUrl = "http://crash.example:8000/logs/upload_log.php?";
            }
        }
        return this.uploadUrl;
    }

    public void setConfigInfo() {
        if (this.userInfo != null) {
            AppContext.getContext();
            // Copies uid and cookie from the provider at call time; later changes in the provider
            // are not seen until this runs again.
            this.uid = this.userInfo.getUid();
            this.cookie = this.userInfo.getCookie();
            this.appId = CrashManager.getAppId();
            this.uploadUrl = CrashManager.getUploadUrlPrefix();
            // fullUrl is built only for a non-zero appId. Base64 flag 2 is NO_WRAP, so the cookie
            // stays on one line: cookie bytes 1,2,3 and appId 7 give prefix + cookie=AQID&appId=7.
            if (this.appId != 0) {
                if (this.cookie != null) {
                    this.fullUrl = this.uploadUrl + "cookie=" + Base64.encodeToString(this.cookie, 2) + "&appId=" + this.appId;
                } else {
                    this.fullUrl = this.uploadUrl + "cookie=" + "null" + "&appId=" + this.appId;
                }
            }
            Logger.debug("CrashLogSender", "setConfigInfo appId:" + this.appId + ",uid:" + this.uid + "url:" + this.fullUrl);
        }
    }

    public void setUserInfo(AppInfoProvider userInfo) {
        this.userInfo = userInfo;
    }

    public AppInfoProvider getUserInfo() {
        return this.userInfo;
    }

    public void resendPendingLogs() {
        resendStatistics(CrashPrefs.getStatisReportMsg());
    }

    private void resendStatistics(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        boolean isCatchedException = false;
        try {
            LogFacade.info("CrashLogSender", "Resend Statis Crash message~");
            // The stored message is JSON; Gson yields a Map whose JSON string fields come back as
            // String, which the casts below rely on.
            Map map = this.gson.fromJson(message, Map.class);
            // Marks the event as a resend before it is reported.
            map.put("crash_report_first", "false");
            if (map.containsKey("is_catched_exception") && Boolean.parseBoolean((String) map.get("is_catched_exception"))) {
                isCatchedException = true;
            }
            // Reports only when the stored version_name matches the running app and the crash_time
            // part before the first '_' equals today's yyMMdd; otherwise the message is dropped.
            if (isSameVersion(map) && isCrashTimeToday(map)) {
                StatisSdk.getInstance().reportEvent("050101999", map);
            }
        } catch (Exception unused) {
            CrashPrefs.saveStatisReportMsg("");
            // isCatchedException stays false if parsing failed before the flag was read, so a
            // broken message still triggers the upload in full mode.
            if (CrashConfig.isModeFull() && !isCatchedException) {
                MainThreadUtils.postDelayed(this.sendXlogTask, 3000L);
            }
            return;
        } catch (Throwable th) {
            CrashPrefs.saveStatisReportMsg("");
            if (CrashConfig.isModeFull() && !isCatchedException) {
                MainThreadUtils.postDelayed(this.sendXlogTask, 3000L);
            }
            throw th;
        }
        CrashPrefs.saveStatisReportMsg("");
        if (CrashConfig.isModeFull() && !isCatchedException) {
            MainThreadUtils.postDelayed(this.sendXlogTask, 3000L);
        }
    }

    private boolean isSameVersion(Map map) {
        return map.containsKey("version_name") && AppContext.getVersionName().equals(map.get("version_name"));
    }

    private boolean isCrashTimeToday(Map map) {
        if (!map.containsKey("crash_time") || !new SimpleDateFormat("yyMMdd").format(new Date()).equals(((String) map.get("crash_time")).split("_")[0])) {
            return false;
        }
        return true;
    }

    private class sendXlog implements Runnable {
        public sendXlog() {
        }

        @Override
        public void run() {
            // uid and cookie are read when the task runs, not when it was posted, so they reflect
            // the provider at that moment.
            long uid = 0;
            byte[] cookie = null;
            if (CrashLogSender.this.userInfo != null) {
                uid = CrashLogSender.this.userInfo.getUid();
                cookie = CrashLogSender.this.userInfo.getCookie();
            }
            int appId = CrashManager.getAppId();
            // The uid goes into the zip name and upload as the string returned by
            // UnsignedFormat.formatUnsigned.
            String formatUnsigned = UnsignedFormat.formatUnsigned(uid);
            Logger.debug("CrashLogSender", "sSendXlogTask uid:" + uid + ",appId" + appId);
            // Starts a zip of recent xlog files with dayRange 2, no result callback and no extra
            // info. The filter keeps files whose modification time lies within 24 hours
            // (86,400,000 ms) of now, in either direction.
            CrashLogUploader.submitXlogUpload(AppContext.getContext(),
                    8, formatUnsigned, cookie, appId,
                    CrashLogSender.this.versionName, null, null,
                    new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return Math.abs(file.lastModified() - System.currentTimeMillis()) <= 86400000L;
                        }
                    }, 2);
        }
    }


}
