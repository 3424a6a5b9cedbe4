/*
 * Persists crash-reporting state in one private SharedPreferences file: the last native crash
 * time, a flag for a crash during dumping, the last report time, a pending statistics message,
 * exit info JSON and reported tags. Each accessor reopens the preferences through getPrefs, so
 * callers need no setup beyond the app context. The crash time and the flag are written with
 * apply, while report time, message, exit info and tags use commit, which blocks until written.
 */
package sg.bigo.crashreporter.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.RestrictTo;

import java.util.Date;

import sg.bigo.common.AppContext;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@SuppressLint("ApplySharedPref")
public final class CrashPrefs {

    private static SharedPreferences getPrefs() {
        return AppContext.getContext().getSharedPreferences("jni_crash_sdk", Context.MODE_PRIVATE);
    }

    public static void recordJniCrashTime() {
        long current = new Date().getTime();
        long lastJniCrashTime = getLastJniCrashTime();
        // A stored time later than now, as after the clock was moved back, is kept rather than
        // replaced by an earlier one.
        if (lastJniCrashTime > current) {
            return;
        }

        getPrefs().edit().putLong("last_jni_crash_time", current).apply();
    }

    public static void markCrashWhenDump() {
        getPrefs().edit().putBoolean("crash_when_dump", true).apply();
    }

    public static boolean isCrashWhenDump() {
        return getPrefs().getBoolean("crash_when_dump", false);
    }

    public static long getLastJniCrashTime() {
        return getPrefs().getLong("last_jni_crash_time", 0);
    }

    public static long getLastCrashReportTime() {
        return getPrefs().getLong("last_crash_report_time", 0);
    }

    public static void setLastCrashReportTime(long lastCrashReportTime) {
        getPrefs().edit().putLong("last_crash_report_time", lastCrashReportTime).commit();
    }

    public static String getStatisReportMsg() {
        return getPrefs().getString("crash_statis_report_msg", "");
    }

    /**
     * Returns false both when commit reports failure and when the write throws.
     */
    public static boolean saveStatisReportMsg(String msg) {
        try {
            return getPrefs().edit()
                    .putString("crash_statis_report_msg", msg)
                    .commit();
        } catch (Exception e) {
            return false;
        }
    }

    private static final String KEY_EXIT_INFO = "crash_exit_info_json";

    private static final String KEY_REPORTED_TAGS = "crash_reported_tags";

    public static void setExitInfoJson(String info) {
        getPrefs().edit()
                .putString(KEY_EXIT_INFO, info)
                .commit();
    }

    public static void setReportedTags(String tags) {
        getPrefs().edit()
                .putString(KEY_REPORTED_TAGS, tags != null ? tags : "")
                .commit();
    }

    public static String getReportedTags() {
        return getPrefs().getString(KEY_REPORTED_TAGS, "");
    }

    public static String getExitInfoJson() {
        return getPrefs().getString(KEY_EXIT_INFO, "");
    }
}
