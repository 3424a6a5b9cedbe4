/*
 * Process-wide helpers for the monitoring library built around one Application reference. init
 * stores the Application and registers an ActivityTracker that keeps the top activity, the
 * background flag and the list of created activity class names current. getApplication falls back
 * to AppContext when init was never called. The version code and boot flags live in a private boot
 * preferences file and are copied there on first read when only the default preferences hold them.
 * Crash handlers are collected in a concurrent set and fanned out by one handler given to
 * ExceptionHandlerInstaller.
 */
package sg.bigo.apm.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import sg.bigo.apm.Apm;
import sg.bigo.common.AppContext;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AppUtils {
    private static String versionCodeKey = "current_vercode";
    private static String bootPrefsName = "perf_boot";
    private static Activity topActivity;
    /**
     * True until the tracker sees the first activity start, so calls made before any UI report
     * background.
     */
    private static boolean inBackground = true;
    private static Application application;
    /**
     * One entry per activity class name, however many instances exist; filled and emptied only by
     * the tracker registered in init.
     */
    private static ArrayList<String> activityNames = new ArrayList<>();

    /**
     * 获取当前的Activity名字
     */
    public static String getCurrentActivityName() {
        // Null before the first resume and again after onAllStopped clears it, so both cases give
        // an empty string.
        if (topActivity == null) {
            return "";
        } else {
            return topActivity.getClass().getSimpleName();
        }
    }

    /**
     * 获取当前的版本号
     */
    public static int getVersionCode() {
        // The boot file wins; otherwise a value found only in the default preferences is copied
        // into the boot file so later calls take the first branch, e.g. default holds 42, so 42 is
        // returned and saved; with neither key the result is 0, the same as a stored 0, which
        // hasVersionCode tells apart.
        if (getAppContext().getSharedPreferences(bootPrefsName, Context.MODE_PRIVATE).contains(versionCodeKey)) {
            return getAppContext().getSharedPreferences(bootPrefsName, Context.MODE_PRIVATE).getInt(versionCodeKey, 0);
        } else if (PreferenceManager.getDefaultSharedPreferences(getAppContext()).contains(versionCodeKey)) {
            int value = PreferenceManager.getDefaultSharedPreferences(getAppContext()).getInt(versionCodeKey, 0);
            saveVersionCode(value);
            return value;
        }
        return 0;
    }

    /**
     * 获取当前所有的ActivityName
     */
    public static ArrayList<String> getActivityNames() {
        return activityNames;
    }

    /**
     * A concurrent set, so handlers can be added while a crash is being dispatched; adding the
     * same handler twice keeps one entry.
     */
    private static final Set<Thread.UncaughtExceptionHandler> crashHandlers
            = Collections.newSetFromMap(new ConcurrentHashMap<Thread.UncaughtExceptionHandler, Boolean>());

    //安装异常捕获器，把异常分发给所有已添加的处理器
    public static void installCrashHandlers() {
        ExceptionHandlerInstaller.install(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
                // Runs on the crashing thread and calls each registered handler in turn, in no
                // order given by the set.
                for (Thread.UncaughtExceptionHandler handler : crashHandlers) {
                    handler.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * app是否在后台
     */
    public static final boolean isInBackground() {
        return inBackground;
    }

    /**
     * 得到当前最上层的Activity
     */
    public static Activity getTopActivity() {
        return topActivity;
    }

    /**
     * 获得context
     */
    public static final Context getAppContext() {
        return getApplication().getApplicationContext();
    }

    /**
     * 得到Application
     */
    public static Application getApplication() {
        // Lookup order is the Application passed to init, then the application context from
        // AppContext if it is an Application; if neither exists, every helper that needs a context
        // throws IllegalStateException.
        if (application != null) {
            return application;
        } else {
            Context context = AppContext.getContext();
            if (context != null && context.getApplicationContext() instanceof Application) {
                return (Application) context.getApplicationContext();
            }
            throw new IllegalStateException("AppUtils not init");
        }
    }

    //保存KEY_IS_ANALYSE标志
    private static void saveAnalyseFlag(boolean isAnalyse) {
        // Written to the preferences file named after the package, not the boot file, and saved
        // asynchronously through apply.
        SharedPreferences sharedPreferences = getAppContext().getSharedPreferences(getAppContext().getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("KEY_IS_ANALYSE", isAnalyse);
        editor.apply();
    }

    static void setAnalyseFlag(boolean isAnalyse) {
        saveAnalyseFlag(isAnalyse);
    }

    /**
     * 保存在boot pref中
     */
    public static final void putBootBoolean(String key, boolean value) {
        getAppContext().getSharedPreferences(bootPrefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * 注销生命周期回调
     */
    public static final void unregisterLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().unregisterActivityLifecycleCallbacks(callbacks);
    }

    /**
     * 保存Application并注册生命周期回调
     */
    public static void init(Application application) {
        AppUtils.application = application;
        application.registerActivityLifecycleCallbacks(new ActivityTracker() {
            @Override
            protected void onForeground() {
                inBackground = false;
            }

            @Override
            protected void onBackground() {
                inBackground = true;
            }

            @Override
            protected void onCreatedActivity(Activity activity, Bundle bundle) {
                // Uses the component's class name rather than the simple name that
                // getCurrentActivityName returns.
                if (!activityNames.contains(activity.getComponentName().getClassName())) {
                    activityNames.add(activity.getComponentName().getClassName());
                }
            }

            @Override
            protected void onResumedActivity(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onDestroyedActivity(Activity activity) {
                // Removal is by class name, so destroying any instance drops the single entry for
                // that class.
                if (activityNames.contains(activity.getComponentName().getClassName())) {
                    activityNames.remove(activity.getComponentName().getClassName());
                }
            }

            @Override
            protected void onAllStopped() {
                // The analyse flag is forced to false only when the current Apm config has
                // analysis disabled; otherwise the stored flag is left as it is.
                topActivity = null;
                if (!Apm.requireInstance().getConfig().isAnalyseEnabled()) {
                    setAnalyseFlag(false);
                }
            }
        });
    }

    /**
     * 判断是否有版本号
     */
    public static boolean hasVersionCode() {
        // Checks both stores, so it is true even for a value getVersionCode has not yet migrated.
        return getAppContext().getSharedPreferences(bootPrefsName, Context.MODE_PRIVATE).contains(versionCodeKey)
                || PreferenceManager.getDefaultSharedPreferences(getAppContext()).contains(versionCodeKey);
    }

    /**
     * 添加异常捕获
     */
    public static void addCrashHandler(@NonNull Thread.UncaughtExceptionHandler crashHandler) {
        crashHandlers.add(crashHandler);
    }

    /**
     * 设置版本号
     */
    public static void saveVersionCode(int versionCode) {
        getAppContext()
                .getSharedPreferences(bootPrefsName, Context.MODE_PRIVATE)
                .edit()
                .putInt(versionCodeKey, versionCode)
                .apply();
    }

    /**
     * 获得启动信息（boot pref）
     */
    public static final boolean getBootBoolean(String key, boolean defValue) {
        // Same migration as getVersionCode: a key found only in the default preferences is read,
        // copied into the boot file and returned; a key in neither store returns defValue without
        // writing.
        if (getAppContext().getSharedPreferences(bootPrefsName, Context.MODE_PRIVATE).contains(key)) {
            return getAppContext().getSharedPreferences(bootPrefsName, Context.MODE_PRIVATE).getBoolean(key, defValue);
        } else if (PreferenceManager.getDefaultSharedPreferences(getAppContext()).contains(key)) {
            // 解决迁移问题
            defValue = PreferenceManager.getDefaultSharedPreferences(getAppContext()).getBoolean(key, defValue);
            putBootBoolean(key, defValue);
        }
        return defValue;
    }

    /**
     * 注册周期
     */
    public static final void registerLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Unchecked cast whose type comes from the caller's assignment, so a mismatch surfaces as a
     * ClassCastException there.
     */
    public static <T> T getSystemService(String name) {
        return (T) getAppContext().getSystemService(name);
    }
}
