/*
 * Loads native library "xdl" on demand and reports whether it succeeded; a failure is logged, and
 * the next call tries again.
 */
package sg.bigo.mobile.android.dl;

import app.log.Logger;

import sg.bigo.common.NativeLibLoader;

public class DynamicLinker {
    private static final String TAG = "XDynamicLinker";
    private static volatile boolean loaded = false;

    public static boolean ensureLoaded() {
        if (!loaded) {
            synchronized (DynamicLinker.class) {
                // This second check, made under the lock, stops threads that waited from loading
                // the library twice.
                if (!loaded) {
                    try {
                        NativeLibLoader.loadLibrary("xdl");
                        loaded = true;
                    } catch (Throwable e) {
                        Logger.error(TAG, "initialize failed: " + e.getMessage());
                    }
                }
            }
        }
        return loaded;
    }
}
