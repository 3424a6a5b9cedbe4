/*
 * Holds the SDK's static state: the application context, the settings object (a default until init
 * supplies one) and a TaskScheduler worker. It also reads the UID set and the "rob" flag from the
 * default PreferenceStore. getContext and getWorker return null until init has run. init replaces
 * any previous worker, registers UsbState on the new worker, and schedules native features with
 * staggered delays according to the settings' feature flags.
 */
package sg.bigo.sdk.antisdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

import sg.bigo.sdk.antisdk.common.NativeFeatureScheduler;
import sg.bigo.sdk.antisdk.common.TaskScheduler;
import sg.bigo.sdk.antisdk.common.UsbState;
import sg.bigo.sdk.antisdk.callback.FeatureFlags;
import sg.bigo.sdk.antisdk.callback.StringSupplier;
import sg.bigo.sdk.antisdk.util.PreferenceStore;

public final class AntiSdkConfig {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Never null: it starts as the default and init replaces it only with a non-null argument.
     */
    private static sg.bigo.sdk.antisdk.callback.AntiSdkConfig settings = sg.bigo.sdk.antisdk.callback.AntiSdkConfig.createDefault();

    private static TaskScheduler worker;

    public static Set<String> getUids() {
        // Gives a new empty HashSet when nothing is stored; addUid adds to the returned set and
        // then writes it back.
        Set<String> uids = PreferenceStore.getDefault().getStringSet("uids", null);
        if (uids == null) {
            uids = new HashSet<>();
        }
        return uids;
    }

    /**
     * Returns an empty string rather than null when no ID supplier is installed, so the comparison
     * in AntiSdkClient.addUid always has a value.
     */
    public static String getUid() {
        StringSupplier provider = settings.getIdSupplier();
        if (provider != null) {
            return provider.get();
        }
        return "";
    }

    public static int getRobFlag() {
        // Yields 0 both when the key is absent and through getInt's own default.
        if (PreferenceStore.getDefault().contains("rob")) {
            return PreferenceStore.getDefault().getInt("rob", 0);
        }
        return 0;
    }

    public static TaskScheduler getWorker() {
        return worker;
    }

    public static Context getContext() {
        return appContext;
    }

    public static sg.bigo.sdk.antisdk.callback.AntiSdkConfig getSettings() {
        return settings;
    }

    static void init(@NonNull final Context context, sg.bigo.sdk.antisdk.callback.AntiSdkConfig settings) {
        System.currentTimeMillis();
        // Only the application context is kept, so the static field never holds an activity or
        // other short-lived context.
        if (context instanceof Application) {
            appContext = context;
        } else {
            appContext = context.getApplicationContext();
        }
        if (settings != null) {
            AntiSdkConfig.settings = settings;
        }
        // The previous scheduler is shut down first, so a repeated init does not leave an old
        // worker running beside the new one.
        if (worker != null) {
            worker.shutdown();
        }
        worker = new TaskScheduler(AntiSdkConfig.settings.getTaskScheduler());
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker and uses the context argument as passed, not appContext.
                UsbState.register(context);
            }
        });
        FeatureFlags featureFlags = AntiSdkConfig.settings.getFeatureFlags();
        if (featureFlags != null) {
            // Start times are staggered by flag: A after 500 ms, B after 1000 ms and C after 2000
            // ms. Each feature is scheduled only when its flag is set.
            if (featureFlags.isFeatureA()) {
                NativeFeatureScheduler.enablePsDelayed(500L);
            }
            if (featureFlags.isFeatureB()) {
                NativeFeatureScheduler.enableGgDelayed(1000L);
            }
            if (featureFlags.isFeatureC()) {
                NativeFeatureScheduler.enablePgDelayed(2000L);
            }
        }
    }

}
