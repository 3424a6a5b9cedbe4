/*
 * Hands out one SharedPrefsSettings per key and caches it in a static map, so every call with the
 * same key shares that store and its pending editor writes. New stores are built with the context
 * from ContextHolder, which must be initialized first.
 */
package app.settings.prefs;

import android.content.Context;

import java.util.HashMap;

import app.settings.core.ContextHolder;
import app.settings.data.SettingsStore;
import app.settings.data.SettingsStoreFactory;

public class SharedPrefsSettingsFactory implements SettingsStoreFactory {

    private static final HashMap<String, SharedPrefsSettings> storeCache = new HashMap<>();

    @Override
    public SettingsStore getStore(String key) {
        if (storeCache.containsKey(key)) {
            return storeCache.get(key);
        }

        Context context = ContextHolder.getContext();
        SharedPrefsSettings settings = new SharedPrefsSettings(context, key);
        storeCache.put(key, settings);
        return settings;
    }
}
