// Stand-in for Tencent Matrix's MatrixLog (not served): formats the message and writes it to logcat.
package com.tencent.matrix.util;

import android.util.Log;

public final class MatrixLog {
    private MatrixLog() {}

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, args == null || args.length == 0 ? format : String.format(format, args));
    }
}
