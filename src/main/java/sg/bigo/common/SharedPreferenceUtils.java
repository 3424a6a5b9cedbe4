package sg.bigo.common;

import android.content.SharedPreferences;

/**
 * Opens the app's preference files.
 */
public final class SharedPreferenceUtils {
    private SharedPreferenceUtils() {
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        return AppContext.getContext().getSharedPreferences(name, mode);
    }
}
