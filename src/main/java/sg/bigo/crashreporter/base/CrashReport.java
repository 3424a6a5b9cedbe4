/*
 * Starts crash context tracking. init creates a list of recent lifecycle events and registers an
 * ActivityTracker that appends a short token for each create, resume, pause and destroy, and for
 * each foreground and background change. On a foreground change in the main process with autoStart
 * on, it also sends one boot event carrying package, version, init parameters and provider extras.
 * It then sets bootReported, so later foreground changes skip the event.
 */
package sg.bigo.crashreporter.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import sg.bigo.common.AppContext;
import sg.bigo.common.ProcessUtils;
import sg.bigo.crashreporter.config.CrashConfig;
import sg.bigo.crashreporter.config.ExtraManager;
import sg.bigo.sdk.blivestat.StatisSdk;

public class CrashReport {

    /**
     * Null until init runs and replaced on every init call; created with a bound of 30, holding
     * tokens such as "MainActivity,r;" or "fg;".
     */
    private static BoundedLinkedList<String> recentEvents;

    /**
     * Volatile so that a reader on another thread sees the flag once it is set after the boot
     * event.
     */
    private static volatile boolean bootReported = false;

    public static boolean isBootReported() {
        return bootReported;
    }

    public static void initDefault() {
        init(null);
    }

    public static void init(@Nullable Map<String, String> extraParams) {
        recentEvents = new BoundedLinkedList<>(30);
        ActivityTracker2.registerCallbacks(new ActivityTracker() {
            @Override
            protected void onEnterForeground() {
                recentEvents.add("fg;");
                if (CrashConfig.autoStart
                        && !bootReported
                        && ProcessUtils.isMainProcess(ProcessUtils.getCurrentProcessName())) {
                    // A LinkedHashMap keeps insertion order. Later putAll calls overwrite the
                    // fixed keys when they reuse them, so provider extras win over init
                    // parameters, which win over the defaults.
                    HashMap<String, String> map = new LinkedHashMap<>();
                    map.put("boot_flag", "true");
                    map.put("package_name", AppContext.getPackageName());
                    map.put("version_name", AppContext.getVersionName());
                    if (extraParams != null) {
                        map.putAll(extraParams);
                    }
                    if (ExtraManager.getInstance().getProvider() != null) {
                        Map<String, String> extraProvider = ExtraManager.getInstance().getProvider().getExtras();
                        if (extraProvider != null && !extraProvider.isEmpty()) {
                            map.putAll(extraProvider);
                        }
                    }
                    StatisSdk.getInstance().reportEventNoDefer("050101999", map);
                    // Set only after the event call returns, so a throw there leaves the flag
                    // false and the next foreground change tries again.
                    bootReported = true;
                }
                super.onEnterForeground();
            }

            @Override
            protected void onEnterBackground() {
                recentEvents.add("bg;");
                super.onEnterBackground();
            }

            @Override
            protected void onCreateActivity(Activity activity, Bundle bundle) {
                recentEvents.add(activity.getClass().getSimpleName() + ",c;");
                super.onCreateActivity(activity, bundle);
            }

            @Override
            public void onPauseActivity(Activity activity) {
                recentEvents.add(activity.getClass().getSimpleName() + ",p;");
                super.onPauseActivity(activity);
            }

            @Override
            public void onDestroyActivity(Activity activity) {
                recentEvents.add(activity.getClass().getSimpleName() + ",d;");
                super.onDestroyActivity(activity);
            }

            @Override
            protected void onResumeActivity(Activity activity) {
                recentEvents.add(activity.getClass().getSimpleName() + ",r;");
                super.onResumeActivity(activity);
            }
        });
    }
}
