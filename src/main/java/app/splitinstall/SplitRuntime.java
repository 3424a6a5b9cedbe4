/*
 * Holds process-wide static state for split installs: the Application, report callback, a weak
 * reference to the latest created Activity, an optional base Context and a foreground flag. init
 * must run first, since getApplication throws until then and getContext falls back to it. The
 * lifecycle tracker registered by init keeps the foreground flag and currentActivity current. When
 * the app enters the foreground, it also asks DownloadTaskQueue to schedule work.
 */
package app.splitinstall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import app.bundle.dynamic.feature.core.install.DownloadTaskQueue;
import app.splitinstall.report.ReportCallback;
import app.splitinstall.report.SplitReporter;
import sg.bigo.mobile.android.aab.utils.ActivityTracker;
import sg.bigo.mobile.android.aab.utils.AabLog;
import sg.bigo.mobile.android.aab.utils.AabUtils;

/**
 * 持有Application、上下文和上报回调的引用
 */

public class SplitRuntime {
    /**
     * Set by init; getApplication throws until then.
     */
    private static Application application;

    private static ReportCallback reporter;

    /**
     * Weak, so pointing at the most recently created Activity does not keep that Activity
     * reachable after it is destroyed.
     */
    private static WeakReference<Activity> currentActivity;

    /**
     * Null until createNewContext succeeds; getContext then prefers it over the Application.
     */
    private static Context baseContext;

    /**
     * Starts false, so the app counts as background until the first Activity starts.
     */
    private static boolean foreground = false;

    private static void registerLifecycle() {
        getApplication().registerActivityLifecycleCallbacks(new ActivityTracker() {
            @Override
            protected void onEnterForeground() {
                foreground = true;
                DownloadTaskQueue.getInstance().scheduleTask(100);
            }

            @Override
            protected void onEnterBackground() {
                foreground = false;
            }

            @Override
            protected void onLastDestroyed() {
                currentActivity = null;
            }

            @Override
            protected void onCreatedHook(Activity activity, Bundle bundle) {
                // Each Activity creation replaces currentActivity, then posts the daily-active
                // report one second later; that report itself sends each key at most once per day.
                currentActivity = new WeakReference<>(activity);
                AabUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SplitReporter.reportDailyActive();
                    }
                }, 1000);
            }
        });
    }

    /**
     * 是否处于前台
     *
     * @return 是否
     */
    public static boolean isForeground() {
        return foreground;
    }

    public static ReportCallback getReporter() {
        return reporter;
    }

    /**
     * 如果没有baseContext，则返回application
     *
     * @return context
     */
    public static Context getContext() {
        return baseContext == null ? getApplication() : baseContext;
    }

    @Nullable
    public static Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public static Application getApplication() {
        if (application == null) {
            throw new RuntimeException("Must call init(Application, boolean, IReport) in Application.onCreate()");
        } else {
            return application;
        }
    }

    /**
     * @param app Application
     * @param debug debug
     * @param iReport 用来上报的(IReport)
     */
    public static void init(@NonNull Application app, boolean debug, ReportCallback iReport, AabLog.Logger logger) {
        application = app;
        reporter = iReport;
        AabLog.setLogger(logger);
        // Each call to init registers another set of lifecycle callbacks.
        registerLifecycle();
    }

    static void setBaseContext(Context context) {
        baseContext = context;
    }

    public static void createNewContext() {
        try {
            // Built from getContext(), so after a first success each new context derives from the
            // previous base context; on failure the old context stays and the error is only
            // logged.
            setBaseContext(getContext().createPackageContext(getContext().getPackageName(), 0));
        } catch (Exception e) {
            AabLog.error("createNewContext() caught an exception.", e);
        }
    }
}
