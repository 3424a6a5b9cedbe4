/*
 * Log sink that writes to android.util.Log at the matching priority and returns Log's result,
 * which LogDispatcher adds up. flush has nothing to do. getInstance builds one shared instance
 * with double-checked locking on a volatile field, so callers always get the same object.
 */
package app.log;

import android.util.Log;

class AndroidLogSink implements LogPrinter {
    private static volatile AndroidLogSink instance;

    private AndroidLogSink() {
    }

    static AndroidLogSink getInstance() {
        if (instance == null) {
            synchronized (XlogPrinter.class) {
                if (instance == null) {
                    instance = new AndroidLogSink();
                }
            }
        }
        return instance;
    }

    @Override
    public int verbose(String tag, String msg) {
        return Log.v(tag, msg);
    }

    @Override
    public int warn(String tag, String msg) {
        return Log.w(tag, msg);
    }

    @Override
    public int debug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    @Override
    public int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

    @Override
    public int error(String tag, String msg) {
        return Log.e(tag, msg);
    }

    @Override
    public void flush() {
    }
}
