package app.settings.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.settings.data.SettingsData;
import app.settings.data.SettingsStore;
import app.settings.data.SettingsStoreFactory;

/**
 * All settings values fetched so far: each fetch (an increment) is merged into the stored JSON.
 */
public class SettingsCache {
    private static final String STORE = "settings_cache";
    private static volatile SettingsCache instance;
    private volatile SettingsStoreFactory storeFactory;

    public static SettingsCache getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsCache.class) {
                if (instance == null) {
                    instance = new SettingsCache();
                }
            }
        }
        return instance;
    }

    public void setStoreFactory(SettingsStoreFactory factory) {
        storeFactory = factory;
    }

    public SettingsStoreFactory getStoreFactory() {
        return storeFactory;
    }

    public SettingsData read(SettingsStoreFactory factory) {
        SettingsStore store = factory.getStore(STORE);
        JSONObject json;
        try {
            json = new JSONObject(TextUtils.isEmpty(store.getString("json")) ? "{}" : store.getString("json"));
        } catch (JSONException e) {
            json = new JSONObject();
        }
        String version = store.getString("version");
        return new SettingsData(json, TextUtils.isEmpty(version) ? null : version);
    }

    public synchronized void write(SettingsData update, SettingsStoreFactory factory) {
        JSONObject merged = read(factory).getJson();
        JSONObject json = update.getJson();
        try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                merged.put(key, json.get(key));
            }
        } catch (JSONException e) {
            return;
        }
        SettingsStore store = factory.getStore(STORE);
        store.putString("json", merged.toString());
        store.putString("version", update.getVersion() == null ? "" : update.getVersion());
        store.commit();
    }
}
