package sg.bigo.sdk.antisdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.Set;

import sg.bigo.sdk.antisdk.AntiSdkConfig;

/**
 * A convient tool to work with preferences.
 */
@SuppressLint("ApplySharedPref")
public final class PreferenceStore {

    /**
     * Represents application preference instance.
     */
    private SharedPreferences prefs;

    /**
     * One store per file name; the mode of the first request for a name is the one kept.
     */
    private static final Map<String, PreferenceStore> instances = new ConcurrentHashMap<>();

    /**
     * AntiSdkConfig.getContext() must return a context before the first store is built.
     */
    private PreferenceStore(String name, int mode) {
        prefs = AntiSdkConfig.getContext().getSharedPreferences(name, mode);
    }

    /**
     * True for null, empty or all-whitespace text such as " \t".
     */
    private static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        int length = str.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null, empty or whitespace-only names map to "event_collector", the same file getDefault()
     * uses.
     */
    public static PreferenceStore getInstance(String name, int mode) {
        if (isBlank(name)) {
            name = "event_collector";
        }
        PreferenceStore store = instances.get(name);
        if (store == null) {
            synchronized (PreferenceStore.class) {
                // Checked again under the lock so two threads cannot create two stores for one
                // name.
                store = instances.get(name);
                if (store == null) {
                    store = new PreferenceStore(name, mode);
                    instances.put(name, store);
                }
            }
        }
        return store;
    }

    public static PreferenceStore getDefault() {
        return getInstance("", Context.MODE_PRIVATE);
    }

    /**
     * Saves a string value to the preference store.
     *
     * @param key   key
     * @param value value
     * @param tiny  true to commit synchronously, false to apply asynchronously
     */
    public void putStringWithMode(@NonNull String key, String value, boolean tiny) {
        if (tiny) {
            prefs.edit().putString(key, value).commit();
            return;
        }
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Gets a string value from the preference store. Returns the defaultValues if the key
     * has no mapping.
     *
     * @param key          key in the mapping
     * @param defaultValue default value when the key has no mapping
     * @return the string value
     */
    public String getString(@NonNull String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Gets an int value from the preference store using a specific key, otherwise returns the defaultValues.
     *
     * @param key          key of the mapping
     * @param defaultValue default value to return when no such key/values pair exists
     * @return the int value of the key or defaultValues if not found
     */
    public int getInt(@NonNull String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Gets an boolean value from the preference store.
     *
     * @param key          key in the mapping
     * @param defaultValue default value when the key has no mapping
     * @return the boolean value
     */
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Saves a set of strings to the preference store.
     *
     * @param key    key of the mapping.
     * @param values a set of string data.
     * @param tiny   true to commit synchronously, false to apply asynchronously
     */
    public void putStringSetWithMode(@NonNull String key, Set<String> values, boolean tiny) {
        if (tiny) {
            prefs.edit().putStringSet(key, values).commit();
            return;
        }
        prefs.edit().putStringSet(key, values).apply();
    }

    /**
     * Always writes asynchronously through apply().
     */
    public void putString(@NonNull String key, String value) {
        putStringWithMode(key, value, false);
    }

    /**
     * Gets a string value from the preference store. Returns a empty string if the key
     * has no mapping.
     * @param key key in the mapping
     * @return the string value, return empty "" if the key does not exist.
     */
    public String getStringOrEmpty(@NonNull String key) {
        return getString(key, "");
    }

    /**
     * Gets a set of strings from the preference store. Returns the defaultValues if the key
     * has no mapping.
     *
     * @param key           key of the mapping.
     * @param defaultValues default set when the key has no mapping.
     * @return the set of strings
     */
    public Set<String> getStringSet(@NonNull String key, Set<String> defaultValues) {
        return prefs.getStringSet(key, defaultValues);
    }

    /**
     * Always writes asynchronously through apply().
     */
    public void putStringSet(@NonNull String key, Set<String> values) {
        putStringSetWithMode(key, values, false);
    }


    /**
     * Tells an unset key apart from one stored with the default value.
     */
    public boolean contains(@NonNull String key) {
        return prefs.contains(key);
    }

}
