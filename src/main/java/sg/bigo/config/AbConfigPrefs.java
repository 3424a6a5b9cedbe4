/*
 * Reads AB-related strings from the sdk_abconfig_appconfig preferences file, using per-uid keys of
 * the form name_uid and returning "" for anything missing.
 */
package sg.bigo.config;

import android.content.Context;
import android.content.SharedPreferences;

public class AbConfigPrefs {

    public static String getLocalAbFlags(String uid) {
        return getPrefs().getString(buildKey("localAbflags", uid), "");
    }

    public static String getAbFlags(String uid) {
        return getPrefs().getString(buildKey("keyToAbFlags", uid), "");
    }

    private static SharedPreferences getPrefs() {
        // This throws IllegalStateException through SdkConfig.getContext until init has supplied a
        // context.
        return SdkConfig.getContext().getSharedPreferences("sdk_abconfig_appconfig",
                Context.MODE_PRIVATE);
    }

    public static String getLastWorkUid() {
        return getPrefs().getString("lastWorkUid", "");
    }

    /**
     * For example, ("keyToAbFlags", "42") gives "keyToAbFlags_42", and an empty uid leaves the
     * trailing underscore.
     */
    private static String buildKey(String name, String uid) {
        return name + "_" + uid;
    }
}
