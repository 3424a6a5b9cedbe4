/*
 * Keeps process-wide static state for the app: the application context, a stack of live
 * activities, and the debug, enabled, strict-mode and foreground flags. init stores the
 * Application and registers a lifecycle adapter whose hooks push and pop activities, track the
 * latest one and flip the foreground flag. Until init runs, getContext falls back to whatever
 * setBaseContext stored. The package, service and version helpers all go through getContext, so
 * they fail with a NullPointerException if neither context has been set.
 */
package sg.bigo.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.common.lifecycle.ActivityLifecycleAdapter;

public final class AppContext {
    private static Context application;
    private static Activity lastActivity;
    private static Context baseContext;
    private static boolean debug = false;
    private static boolean foreground = true;
    private static boolean enabled = true;
    private static boolean strictMode;
    /**
     * Guarded by its own monitor, because the lifecycle hooks write it while getTopActivity may
     * read it from other threads; the last element is the most recently added activity.
     */
    private static final List<Activity> activityStack = new ArrayList();

    public static boolean isEnabled() {
        return enabled;
    }

    public static final boolean isDebug() {
        return debug;
    }

    public static final boolean isForeground() {
        return foreground;
    }

    public static void setEnabled(boolean enabled) {
        AppContext.enabled = enabled;
    }

    public static void setDebug(boolean debug) {
        AppContext.debug = debug;
    }

    public static void setStrictMode(boolean strictMode) {
        AppContext.strictMode = strictMode;
    }

    public static boolean isStrictMode() {
        return AppContext.strictMode;
    }

    @Nullable
    public static final Activity getTopActivity() {
        Activity activity = null;
        synchronized (activityStack) {
            if (!activityStack.isEmpty()) {
                activity = activityStack.get(activityStack.size() - 1);
            }
        }
        // With an empty stack this falls back to lastActivity, which can outlive the activity's
        // removal until onCurrentActivityCleared nulls it, so the result may still be null.
        return activity == null ? lastActivity : activity;
    }

    public static final Context getContext() {
        // application stays null until init, and baseContext is null until setBaseContext, so this
        // can return null.
        if (application == null) {
            return baseContext;
        }
        return application;
    }

    public static void setBaseContext(Context context) {
        baseContext = context;
    }

    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {

            @Override
            protected void onAppBackground() {
                AppContext.foreground = false;
            }

            @Override
            protected void onActivityAdded(Activity activity) {
                // Written outside the lock, and not cleared by onActivityRemoved, so it keeps
                // pointing at the activity until onCurrentActivityCleared runs.
                AppContext.lastActivity = activity;
                synchronized (activityStack) {
                    activityStack.add(activity);
                }
            }

            @Override
            protected void onActivityRemoved(Activity activity) {
                synchronized (activityStack) {
                    // ArrayList.remove(Object) drops only the first equal entry, so an activity
                    // added twice leaves one copy behind.
                    activityStack.remove(activity);
                }
            }

            @Override
            protected void onCurrentActivityCleared() {
                lastActivity = null;
            }

            @Override
            protected void onAppForeground() {
                AppContext.foreground = true;
            }
        });
    }

    public static final void registerCallbacks(@NonNull Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        // instanceof is false while application is null, so before init the callbacks are silently
        // dropped in release builds and only debug builds throw.
        if (application instanceof Application) {
            ((Application) application).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        } else if (debug) {
            throw new IllegalStateException("Application Context is null!!!");
        }
    }

    public static <T> T getTypedSystemService(String name) {
        // The cast is unchecked, so asking for the wrong T fails with ClassCastException at the
        // caller's assignment, not here.
        return (T)getContext().getSystemService(name);
    }

    public static boolean isRelease() {
        return !debug;
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    public static Object getSystemService(String name) {
        return getContext().getSystemService(name);
    }

    /**
     * The label of the application in the manifest.
     */
    public static String getAppName() {
        return getContext().getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        // Returns 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    /**
     * True while the installed package has never been updated over an earlier install.
     */
    public static boolean isFirstInstall() {
        PackageInfo info = packageInfo();
        // Compares the two install timestamps; a failed lookup reports false.
        return info != null && info.firstInstallTime == info.lastUpdateTime;
    }

    private static PackageInfo packageInfo() {
        try {
            // Flags 0 request only the basic PackageInfo fields; NameNotFoundException becomes
            // null, and each caller maps that to its own default.
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
