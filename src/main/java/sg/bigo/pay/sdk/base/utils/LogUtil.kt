/*
 * Process-wide logging front end. Each call compares the message's priority with the current
 * level, prefixes the calling thread's name, and forwards the line under one fixed tag to the
 * installed Logger. The level starts at Log.ASSERT, so all five methods drop their input until
 * setLevel lowers it. For example, setLevel(Log.INFO) lets info, warn and error through but not
 * debug. setLogger swaps the sink for every later call.
 */
package sg.bigo.pay.sdk.base.utils

import android.util.Log
import sg.bigo.pay.sdk.base.AndroidLogger
import sg.bigo.pay.sdk.base.Logger

object LogUtil {
    private const val LOG_TAG = "BigoPaySDK"

    /**
     * Default Logger, link to Android's Log process-wide
     */
    private var logger: Logger = AndroidLogger()

    /**
     * Default log level, nothing is logged until a lower level is set
     */
    private var level = Log.ASSERT

    @JvmStatic
    fun verbose(msg: String) {
        if (level > Log.VERBOSE) {
            return
        }
        logger.verbose(LOG_TAG, "${Thread.currentThread().name} >> $msg")
    }

    @JvmStatic
    fun debug(msg: String) {
        if (level > Log.DEBUG) {
            return
        }
        logger.debug(LOG_TAG, "${Thread.currentThread().name} >> $msg")
    }

    @JvmStatic
    fun info(msg: String) {
        if (level > Log.INFO) {
            return
        }
        logger.info(LOG_TAG, "${Thread.currentThread().name} >> $msg")
    }

    @JvmStatic
    fun warn(msg: String, e: Throwable? = null) {
        if (level > Log.WARN) {
            return
        }
        // The throwable is appended through string interpolation, so a null e adds the literal
        // text "null" to the message.
        logger.warn(LOG_TAG, "${Thread.currentThread().name} >> $msg $e")
    }

    @JvmStatic
    fun error(msg: String, e: Throwable? = null) {
        if (level > Log.ERROR) {
            return
        }
        logger.error(LOG_TAG, "${Thread.currentThread().name} >> $msg $e")
    }

    @JvmStatic
    fun setLevel(level: Int) {
        this.level = level
    }

    fun setLogger(logger: Logger) {
        this.logger = logger
    }

}
