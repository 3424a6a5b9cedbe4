package sg.bigo.bigohttp.stat;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread Handler that the stat collector, the network receiver and the DNS prefetch post to.
 */
public final class MainHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler get() {
        return handler;
    }
}
