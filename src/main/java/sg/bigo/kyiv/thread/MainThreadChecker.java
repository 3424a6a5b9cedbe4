/*
 * Tells whether the caller runs on the Android main Looper thread.
 */
package sg.bigo.kyiv.thread;

import android.os.Looper;

public class MainThreadChecker {

    public static boolean isMainThread() {
        return (Looper.getMainLooper() == Looper.myLooper());
    }
}
