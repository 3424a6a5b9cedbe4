package app.settings;

import android.content.Context;

import java.util.concurrent.Executor;

import app.settings.data.SettingsResult;
import app.settings.data.SettingsStoreFactory;

/** What SettingsManager needs to fetch and keep the settings. */
public interface SettingsConfig {
    Executor getExecutor();

    long getSyncInterval();

    long getMinRequestInterval();

    Context getContext();

    Environment getEnvironment();

    RequestService getRequestService();

    SettingsStoreFactory getStorageFactory();

    interface RequestService {
        SettingsResult fetch(String url);
    }

    class Environment {
        public final String defaultUrl;
        public final String alternateUrl;
        public final boolean useAlternate;

        public Environment(String defaultUrl, String alternateUrl, boolean useAlternate) {
            this.defaultUrl = defaultUrl;
            this.alternateUrl = alternateUrl;
            this.useAlternate = useAlternate;
        }
    }
}
