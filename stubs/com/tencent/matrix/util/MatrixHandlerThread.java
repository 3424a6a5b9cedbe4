// Stand-in for Tencent Matrix's MatrixHandlerThread (not served): one shared background handler
// thread, and a handler on the main looper.
package com.tencent.matrix.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class MatrixHandlerThread {
    private static Handler defaultHandler;
    private static Handler defaultMainHandler;

    private MatrixHandlerThread() {}

    public static synchronized Handler getDefaultHandler() {
        if (defaultHandler == null) {
            HandlerThread thread = new HandlerThread("default_matrix_thread");
            thread.start();
            defaultHandler = new Handler(thread.getLooper());
        }
        return defaultHandler;
    }

    public static synchronized Handler getDefaultMainHandler() {
        if (defaultMainHandler == null) {
            defaultMainHandler = new Handler(Looper.getMainLooper());
        }
        return defaultMainHandler;
    }
}
