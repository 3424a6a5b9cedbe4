/*
 * Runs a Runnable on the Android main thread: directly when the caller is already there, otherwise
 * by posting it to a Handler bound to the main looper.
 */
package sg.bigo.fast_image.thread;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    public static void runOnMainThread(Runnable runnable){
        if (isMainThread()) {
            runnable.run();
        } else {
            MainHandlerHolder.handler.post(runnable);
        }
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * The holder builds the Handler on first use, through class initialization, rather than when
     * MainThread loads.
     */
    private static class MainHandlerHolder {
        private static Handler handler = new Handler(Looper.getMainLooper());
    }
}
