/*
 * Helpers shared by the split-install code. They keep per-module records in SharedPreferences,
 * probe Play services availability, read the fused-module list from manifest meta-data, and run
 * delayed work on a background handler thread. Each module gets its own preferences file, named
 * from the package name and the module, which holds both its last install-report time and its last
 * status. The prefixes are built when the class loads, so SplitRuntime must already have an
 * application by then.
 */
package sg.bigo.mobile.android.aab.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.splitinstall.SplitRuntime;

@RestrictTo(value = RestrictTo.Scope.LIBRARY_GROUP) public class AabUtils {
    /**
     * Holder class: the thread starts only when one of the handler methods first touches this
     * class, not when AabUtils itself loads.
     */
    private static class HandlerHolder {
        private static Handler handler;
        private static HandlerThread thread;

        static {
            HandlerHolder.thread = new HandlerThread("AAB Handler Thread");
            HandlerHolder.thread.start();
            HandlerHolder.handler = new Handler(HandlerHolder.thread.getLooper());
        }

        private HandlerHolder() {
            super();
        }
    }

    private static String sInstallKeyPrefix = null;
    private static String sPrefNamePrefix = null;
    private static String sStatusKeyPrefix = null;

    static {
        AabUtils.sPrefNamePrefix = SplitRuntime.getApplication().getPackageName() + "_pref_install_report_for_";
        AabUtils.sInstallKeyPrefix = SplitRuntime.getApplication().getPackageName() + "_key_install_report_for_";
        AabUtils.sStatusKeyPrefix = SplitRuntime.getApplication().getPackageName() + "_key_last_status_for_";
    }

    public AabUtils() {
        super();
    }

    public static void saveInstallTime(@NonNull Context context, @NonNull String moduleName) {
        // Names containing a path separator are skipped, because the name becomes part of a
        // preferences file name, which may not contain one. For such names the getters return
        // their defaults.
        if(moduleName.contains(File.separator)) {
            return;
        }

        String prefName = AabUtils.sPrefNamePrefix + moduleName;
        String key = AabUtils.sInstallKeyPrefix + moduleName;
        // apply writes asynchronously: a read right afterwards sees the new value from memory, but
        // the file may not yet be on disk.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    private static long getInstallTime(@NonNull Context context, @NonNull String moduleName) {
        long defaultTime = 0;
        if(moduleName.contains(File.separator)) {
            return defaultTime;
        }

        String prefName = AabUtils.sPrefNamePrefix + moduleName;
        String key = AabUtils.sInstallKeyPrefix + moduleName;
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getLong(key, defaultTime);
    }

    public static boolean wasInstallReportedToday(@NonNull Context context, @NonNull String moduleName) {
        boolean result = false;
        long installTime = AabUtils.getInstallTime(context, moduleName);
        // No saved time reads as 0, which means the install was not reported.
        if(installTime <= 0) {
            return result;
        }

        // Era, year and day of year are compared in the default time zone, so "today" means the
        // local calendar day. For example, a time saved at 23:50 and checked at 00:10 the next day
        // gives false.
        Calendar installDay = Calendar.getInstance();
        installDay.setTimeInMillis(installTime);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        int installEra = installDay.get(Calendar.ERA);
        int todayEra = today.get(Calendar.ERA);
        if(installEra != todayEra) {
            return result;
        }

        int installYear = installDay.get(Calendar.YEAR);
        int todayYear = today.get(Calendar.YEAR);
        if(installYear != todayYear) {
            return result;
        }

        int installDayOfYear = installDay.get(Calendar.DAY_OF_YEAR);
        int todayDayOfYear = today.get(Calendar.DAY_OF_YEAR);
        if(installDayOfYear == todayDayOfYear) {
            result = true;
        }

        return result;
    }

    public static int getPlayServicesStatus(@NonNull Context context) {
        try {
            // Any Throwable, including an error raised when the Play services classes are absent,
            // makes this return -1.
            return com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context);
        }
        catch(Throwable e) {
            return -1;
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // The runnable runs on the shared background thread, not the caller's thread.
        // removeCallbacks cancels a pending run only when given the same Runnable instance.
        AabUtils.HandlerHolder.handler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        AabUtils.HandlerHolder.handler.removeCallbacks(runnable);
    }

    public static Thread getHandlerThread() {
        return AabUtils.HandlerHolder.thread;
    }

    public static void saveLastStatus(@NonNull Context context, @NonNull String moduleName, int status) {
        if(moduleName.contains(File.separator)) {
            return;
        }

        String prefName = AabUtils.sPrefNamePrefix + moduleName;
        String key = AabUtils.sStatusKeyPrefix + moduleName;
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putInt(key, status).apply();
    }

    public static int getLastStatus(@NonNull Context context, @NonNull String moduleName) {
        int defaultStatus = 0;
        if(moduleName.contains(File.separator)) {
            return defaultStatus;
        }

        String prefName = AabUtils.sPrefNamePrefix + moduleName;
        String key = AabUtils.sStatusKeyPrefix + moduleName;
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt(key, defaultStatus);
    }

    public static Set<String> getFusedModules(@NonNull Context context) {
        Set<String> modules = new HashSet<>();
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(applicationInfo != null && applicationInfo.metaData != null) {
                String fusedModules = applicationInfo.metaData.getString("shadow.bundletool.com.android.dynamic.apk.fused.modules");
                if(!TextUtils.isEmpty(fusedModules)) {
                    // split with limit -1 keeps empty pieces, which the next line removes, so
                    // "a,,b," gives {a, b}. Spaces are not trimmed, so "a, b" gives "a" and " b".
                    Collections.addAll(modules, fusedModules.split(",", -1));
                    modules.remove("");
                }
                else {
                    AabLog.debug("App has no fused modules.");
                }
            }
            else {
                AabLog.debug("App has no applicationInfo or metaData");
            }
        }
        catch(Exception e) {
            // Failures are only logged; the method always returns a set, never null.
            AabLog.error("App is not found in PackageManager", e);
        }

        return modules;
    }
}
