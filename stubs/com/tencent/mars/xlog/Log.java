package com.tencent.mars.xlog;

/**
 * Stand-in for the Mars xlog front end (a native library that can't be had here): forwards each
 * line to the LogImp that was set, Xlog below by default.
 */
public class Log {
    public interface LogImp {
        void log(int level, String tag, String msg);

        void appenderFlush(boolean isSync);
    }

    private static volatile LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void appenderFlush(boolean isSync) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderFlush(isSync);
        }
    }

    private static void log(int level, String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.log(level, tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        log(0, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(1, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(2, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(3, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(4, tag, msg);
    }

    public static void f(String tag, String msg) {
        log(5, tag, msg);
    }
}
