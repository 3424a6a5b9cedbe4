/*
 * Settings store backed by one private SharedPreferences file per key, named by the key plus
 * ".sp". Reads go straight to the preferences with fixed defaults and return the default if the
 * read throws, such as when the stored value has another type. Writes collect on a single shared
 * editor and become visible only after commit.
 */
package app.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.settings.data.SettingsStore;

class SharedPrefsSettings implements SettingsStore {

    private SharedPreferences prefs;
    /**
     * One editor is kept for the store's lifetime, so puts from any caller are batched until the
     * next commit.
     */
    private SharedPreferences.Editor editor;

    public SharedPrefsSettings(Context context, String key) {
        prefs = context.getSharedPreferences(key + ".sp", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public String getString(String key) {
        // Missing keys read as an empty string, longs as 0 and booleans as false, so callers need
        // contains to tell an absent key from a stored default.
        return getStringOrDefault(key, "");
    }

    public String getStringOrDefault(String key, String def) {
        try {
            return prefs.getString(key, def);
        } catch (Exception e) {
            logError(e);
            return def;
        }
    }

    @Override
    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    @Override
    public long getLong(String key) {
        return getLongOrDefault(key, 0);
    }

    @Override
    public void putLong(String key, long value) {
        editor.putLong(key, value);
    }

    @Override
    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    @Override
    public void commit() {
        // apply updates memory at once and writes to disk in the background, reporting no success
        // result.
        editor.apply();
    }

    public long getLongOrDefault(String key, long def) {
        try {
            return prefs.getLong(key, def);
        } catch (Exception e) {
            logError(e);
            return def;
        }
    }

    public boolean getBooleanOrDefault(String key, boolean def) {
        try {
            return prefs.getBoolean(key, def);
        } catch (Exception e) {
            logError(e);
            return def;
        }
    }

    private void logError(Exception e) {
    }
}
