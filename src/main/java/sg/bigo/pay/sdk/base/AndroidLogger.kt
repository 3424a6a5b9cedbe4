/*
 * Implements Logger by passing each tag and message unchanged to the matching android.util.Log
 * priority method, with warn going to Log.w and error to Log.e.
 */
package sg.bigo.pay.sdk.base

import android.util.Log

/**
 * Default Logger, writes to `android.util.Log`
 */
class AndroidLogger : Logger {
    override fun verbose(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    override fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    override fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    override fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    override fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
