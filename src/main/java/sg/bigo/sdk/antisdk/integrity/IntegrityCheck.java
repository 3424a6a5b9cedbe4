/*
 * Reads the "integrity" flag from the default preference store, treating a missing key as on.
 */
package sg.bigo.sdk.antisdk.integrity;

import sg.bigo.sdk.antisdk.util.PreferenceStore;

public class IntegrityCheck {

    public static boolean isEnabled() {
        final PreferenceStore define = PreferenceStore.getDefault();
        if (define.contains("integrity")) {
            return  define.getBoolean("integrity", true);
        }
        return true;
    }

}
