/*
 * Turns install events into flat string maps and passes them to the ReportCallback held by
 * SplitRuntime. Every public method ends in sendReport, which drops the report when there is no
 * reporter or the name or status is empty. reportInstalledOnce and reportDailyActive check and
 * update per-key times and statuses stored through AabUtils, so each key is sent at most once a
 * day. The one exception is a module that turns installed later the same day.
 */
package app.splitinstall.report;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.splitinstall.SplitRuntime;
import app.bundle.dynamic.feature.core.install.DynamicModuleManager;
import sg.bigo.mobile.android.aab.utils.AabLog;
import sg.bigo.mobile.android.aab.utils.AabUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SplitReporter {

    /**
     * Cached fused-module set, used only on API 20 and below and reloaded while null or empty.
     */
    private static Set<String> installedModules;

    /**
     * Maps a Play split-install error code to the name written in its case; unmatched codes get
     * the fallback text, so a report is sent whenever a reporter exists and splitName is
     * non-empty.
     */
    public static void reportErrorCode(String splitName, int errorCode, long duration) {
        String errorText = "";
        switch (errorCode) {
            case -100:
                errorText = "INTERNAL_ERROR";
                break;
            case -5:
                errorText = "API_NOT_AVAILABLE";
                break;
            case -10:
                errorText = "INSUFFICIENT_STORAGE";
                break;
            case -6:
                errorText = "NETWORK_ERROR";
                break;
            case -2:
                errorText = "MODULE_UNAVAILABLE";
                break;
            case -8:
                errorText = "INCOMPATIBLE_WITH_EXISTING_SESSION";
                break;
            case -9:
                errorText = "SERVICE_DIED";
                break;
            case -7:
                errorText = "ACCESS_DENIED";
                break;
            case -4:
                errorText = "SESSION_NOT_FOUND";
                break;
            case -3:
                errorText = "INVALID_REQUEST";
                break;
            case -1:
                errorText = "ACTIVE_SESSIONS_LIMIT_EXCEEDED";
                break;
            case -11:
                errorText = "SPLITCOMPAT_VERIFICATION_ERROR";
                break;
            case -12:
                errorText = "SPLITCOMPAT_EMULATION_ERROR";
                break;
            case -13:
                errorText = "SPLITCOMPAT_COPY_ERROR";
                break;
            default:
                errorText = "DEFAUTL_ERROR";
                break;
        }

        sendReport(splitName, errorText, duration);
    }

    public static void reportInstallState(String splitName, int status, int errorCode, long duration) {
        String state = null;
        // Statuses without a case leave state null, which sendReport discards, so 1, 2, 4, 9 and
        // unknown values send nothing. Example: status 6 with errorCode -6 gives FAILED_-6.
        switch (status) {
            case 7:
                state = "CANCELED";
                break;
            case 3:
                state = "DOWNLOADED";
                break;
            case 6:
                state = "FAILED_" + errorCode;
                break;
            case 5:
                state = "INSTALLED";
                break;
            case 8:
                state = "REQUIRES_USER_CONFIRMATION";
                break;
            case 0:
                state = "UNKNOWN";
                break;
        }

        sendReport(splitName, state, duration);
    }

    /**
     * Synchronized so the check and the two saves run as one step across threads.
     */
    public synchronized static void reportInstalledOnce(String splitName, boolean hasInstalled) {
        if (SplitRuntime.getReporter() == null) return;
        // Reports when nothing was saved today for splitName, or when the module is now installed
        // but the last saved status is -1. Example: a notInstalled report in the morning saves -1;
        // an installed check later that day passes the second test, saves 1 and reports
        // hasInstalled; a further installed check that day is skipped.
        if (!AabUtils.wasInstallReportedToday(SplitRuntime.getContext(), splitName)
                || (hasInstalled && AabUtils.getLastStatus(SplitRuntime.getContext(), splitName) == -1)) {
            AabUtils.saveInstallTime(SplitRuntime.getContext(), splitName);
            AabUtils.saveLastStatus(SplitRuntime.getContext(), splitName, hasInstalled ? 1 : -1);

            String status = hasInstalled ? "hasInstalled" : "notInstalled";
            sendReport(splitName, status, 0);
        }
    }

    public static void reportEvent(String splitName, @NonNull String status) {
        sendReport(splitName, status, 0);
    }

    public static void reportDailyActive() {
        if (SplitRuntime.getReporter() == null) return;
        Set<String> modules = null;
        // On API 20 and below the fused set from AabUtils is tried first; on newer versions, or
        // when that set is empty, DynamicModuleManager's installed modules are used.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            if (installedModules == null || installedModules.isEmpty()) {
                installedModules = AabUtils.getFusedModules(SplitRuntime.getApplication());
            }
            modules = installedModules;
        }
        if (modules == null || modules.isEmpty()) {
            modules = DynamicModuleManager.getInstance().getInstalledModules();
        }

        for (String m : modules) {
            if (!TextUtils.isEmpty(m)) {
                // The daily key appends by_daily_check with no separator, e.g. module chat uses
                // key chatby_daily_check, while the report carries the plain module name.
                String splitName = m + "by_daily_check";
                if (!AabUtils.wasInstallReportedToday(SplitRuntime.getContext(), splitName)) {
                    AabUtils.saveInstallTime(SplitRuntime.getContext(), splitName);
                    sendReport(m, "installed_by_daily_check", 0);
                }
            }
        }

        // App-level entry, sent at most once per day under its fixed key, with the package name as
        // the reported name.
        if (!AabUtils.wasInstallReportedToday(SplitRuntime.getContext(), "app_daily_active")) {
            AabUtils.saveInstallTime(SplitRuntime.getContext(), "app_daily_active");
            sendReport(SplitRuntime.getApplication().getPackageName(), "app_daily_active", 0);
        }
    }

    private static void sendReport(String name, String value, long duration) {
        ReportCallback reporter = SplitRuntime.getReporter();

        // TextUtils.isEmpty treats null as empty too, so the null state left by reportInstallState
        // is dropped here.
        if (reporter != null && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(name)) {
            Map<String, String> map = new HashMap<>();

            // Names starting with Language_ go under the language key and all others under module;
            // duration is sent as its decimal string, e.g. 1500 becomes "1500".
            if (name.startsWith("Language_")) {
                map.put("language", name);
            } else {
                map.put("module", name);
            }

            map.put("duration", duration + "");
            map.put("status", value);
            reporter.onReport(map);
            AabLog.info("report: " + map.toString());
        }
    }
}
