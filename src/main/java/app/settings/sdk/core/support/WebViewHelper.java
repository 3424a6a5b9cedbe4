package app.settings.sdk.core.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.settings.data.SettingsData;

/**
 * The version and content markers of the generated settings classes: the class version that last
 * loaded the cache, and the settings version last written to each store.
 */
public class WebViewHelper {
    private final Context context;
    private final SharedPreferences prefs;

    private WebViewHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings_markers", Context.MODE_PRIVATE);
    }

    public static WebViewHelper getInstance(Context context) {
        return new WebViewHelper(context);
    }

    public int getVersion(String key) {
        return prefs.getInt(key + ".version", 0);
    }

    public void setVersion(String key, int version) {
        prefs.edit().putInt(key + ".version", version).apply();
    }

    /** True when the cached settings carry a version the store under key hasn't taken yet. */
    public boolean checkContent(String key, String group) {
        SettingsData cached = RemoteConfigLoader.getInstance(context).load(group);
        return cached != null && !TextUtils.equals(cached.getVersion(), prefs.getString(key + ".content", null));
    }

    public void setContent(String key, String version) {
        prefs.edit().putString(key + ".content", version).apply();
    }
}
