/*
 * Sends the SDK's log calls to an injected Logger when one is set, and otherwise to
 * android.util.Log under a single tag. Messages are passed as lambdas, so their text is built only
 * when the level passes the threshold. setLogger copies the sink's logLevel as that threshold.
 * Both fields are process-wide, so the last setLogger call applies to every caller.
 */
package sg.bigo.sdk.stat.log

import android.util.Log

internal object StatLog {

    private var logger: Logger? = null

    private var logLevel: Int = Log.INFO

    const val TAG: String = "StatClient"

    @JvmStatic
    fun setLogger(logger: Logger?) {
        val current = this.logger
        // Only a warning goes to the previous sink; the replacement below still happens.
        if (current != null) {
            current.error(TAG, "Already set Logger on StatClient instance, if you are use multi instance of StatClient, maybe lost logger of other StatClient instances!")
        }
        // Passing null resets the threshold to INFO, so debug and verbose output stay off on the
        // Log fallback.
        logLevel = logger?.logLevel ?: Log.INFO
        this.logger = logger
    }

    @JvmStatic
    fun verbose(msg: () -> String) {
        // verbose output shares the debug threshold
        if (logLevel > Log.DEBUG)
            return

        // With no logger, the safe call yields null and the elvis falls back to Log.v. With a
        // logger, the call returns Unit, so only one path builds the message.
        logger?.verbose(TAG, msg()) ?: Log.v(TAG, msg())
    }

    @JvmStatic
    fun debug(msg: () -> String) {
        if (logLevel > Log.DEBUG)
            return

        logger?.debug(TAG, msg()) ?: Log.d(TAG, msg())
    }

    @JvmStatic
    fun info(msg: () -> String) {
        if (logLevel > Log.INFO)
            return

        logger?.info(TAG, msg()) ?: Log.i(TAG, msg())
    }

    @JvmStatic
    fun warn(msg: () -> String) {
        if (logLevel > Log.WARN)
            return

        logger?.warn(TAG, msg()) ?: Log.w(TAG, msg())
    }

    @JvmStatic
    fun error(msg: () -> String) {
        // Errors skip the level check, so they are emitted whatever logLevel is.
        logger?.error(TAG, msg()) ?: Log.e(TAG, msg())
    }

    @JvmStatic
    fun error(error: Throwable) {
        logger?.error(TAG, error) ?: Log.e(TAG, error.toString(), error)
    }

    @JvmStatic
    fun error(tag: String, error: Throwable) {
        logger?.error(tag, error) ?: Log.e(tag, error.toString(), error)
    }
}
