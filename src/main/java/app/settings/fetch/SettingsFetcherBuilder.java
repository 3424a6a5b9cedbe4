package app.settings.fetch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.Executor;

import app.settings.SettingsConfig;
import app.settings.SettingsManager;
import app.settings.data.SettingsResult;
import app.settings.data.SettingsStoreFactory;
import app.settings.model.SettingsParser;
import app.settings.prefs.SharedPrefsSettingsFactory;

/**
 * Builds the SettingsConfig that SettingsManager fetches with: the decoder fetches each url, the
 * gray env takes the other url, values go to SharedPreferences.
 */
public class SettingsFetcherBuilder {
    private Context context;
    private SettingsRequest request;
    private boolean refreshOnForeground;
    private long intervalMillis;
    private SettingsParser decoder;
    private Executor executor;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRequest(SettingsRequest request) {
        this.request = request;
    }

    public void setRefreshOnForeground(boolean refreshOnForeground) {
        this.refreshOnForeground = refreshOnForeground;
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void setDecoder(SettingsParser decoder) {
        this.decoder = decoder;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public SettingsConfig build() {
        final Context ctx = context;
        final Executor exec = executor;
        final long interval = intervalMillis;
        final SettingsParser parser = decoder;
        final SettingsConfig.Environment env =
                new SettingsConfig.Environment(request.url, request.backupUrl, request.grayEnv);
        final SettingsStoreFactory factory = new SharedPrefsSettingsFactory();
        if (refreshOnForeground && ctx.getApplicationContext() instanceof Application) {
            ((Application) ctx.getApplicationContext()).registerActivityLifecycleCallbacks(new ForegroundRefresh());
        }
        return new SettingsConfig() {
            public Executor getExecutor() { return exec; }
            public long getSyncInterval() { return interval; }
            public long getMinRequestInterval() { return 0; }
            public Context getContext() { return ctx; }
            public Environment getEnvironment() { return env; }
            public RequestService getRequestService() {
                return new RequestService() {
                    public SettingsResult fetch(String url) { return parser.parse(url); }
                };
            }
            public SettingsStoreFactory getStorageFactory() { return factory; }
        };
    }

    /** Refreshes (within the sync interval's limit) when the first Activity starts. */
    private static final class ForegroundRefresh implements Application.ActivityLifecycleCallbacks {
        private int started;

        public void onActivityStarted(Activity activity) {
            if (started++ == 0) {
                SettingsManager.refreshAsync(false);
            }
        }

        public void onActivityStopped(Activity activity) {
            started--;
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        public void onActivityResumed(Activity activity) {}
        public void onActivityPaused(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        public void onActivityDestroyed(Activity activity) {}
    }
}
