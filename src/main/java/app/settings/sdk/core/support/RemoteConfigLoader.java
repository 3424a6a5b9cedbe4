package app.settings.sdk.core.support;

import android.content.Context;

import app.settings.core.SettingsCache;
import app.settings.data.SettingsData;
import app.settings.data.SettingsStoreFactory;

/** Loads the cached settings for a generated settings class. */
public class RemoteConfigLoader {
    private final Context context;

    private RemoteConfigLoader(Context context) {
        this.context = context;
    }

    public static RemoteConfigLoader getInstance(Context context) {
        return new RemoteConfigLoader(context);
    }

    /** Null while no store is set up. */
    public SettingsData load(String group) {
        SettingsCache cache = SettingsCache.getInstance(context);
        SettingsStoreFactory factory = cache.getStoreFactory();
        return factory == null ? null : cache.read(factory);
    }
}
