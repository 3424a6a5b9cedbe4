/*
 * Writes to Android Log only when AsyncLoader has a config with logging enabled. When no config is
 * set, info and error print nothing.
 */
package sg.bigo.mobile.android.nimbus.async

import android.util.Log

internal object AsyncLogger {

    fun info(tag: String, msg: String) {
        AsyncLoader.config?.let { conf ->
            if (conf.isLogEnabled()) {
                conf
            } else {
                null
            }
        }?.let { _ ->
            Log.i(tag, msg)
        }
    }

    fun error(tag: String, msg: String) {
        AsyncLoader.config?.let { conf ->
            if (conf.isLogEnabled()) {
                conf
            } else {
                null
            }
        }?.let { _ ->
            Log.e(tag, msg)
        }
    }
}
