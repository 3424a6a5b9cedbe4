package sg.bigo.common;

import android.util.Log;

/**
 * Loads the app's native libraries; a library that can't be loaded is logged and reported as
 * false, so each load stands alone.
 */
public final class NativeLibLoader {
    private NativeLibLoader() {
    }

    public static boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Log.w("NativeLibLoader", "load " + name + " failed: " + e.getMessage());
            return false;
        }
    }

    public static boolean load(String name) {
        return loadLibrary(name);
    }
}
