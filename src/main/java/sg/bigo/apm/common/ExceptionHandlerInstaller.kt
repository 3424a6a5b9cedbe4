/*
 * The previous handler is captured once at call time, so a second install puts its wrapper in
 * front of the first one.
 */
@file:JvmName("ExceptionHandlerInstaller")

package sg.bigo.apm.common

import app.log.Logger

/**
 * Installs a global handler for uncaught exceptions, still passing them on to the previous default handler
 */
fun install(handler: Thread.UncaughtExceptionHandler) {
    val oldHandler = Thread.getDefaultUncaughtExceptionHandler()

    Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            try {
                handler.uncaughtException(t, e)
            } catch (inner: Throwable) {
                // If the given handler throws, the failure is logged, and the finally still passes
                // the original exception to the old handler even if logging fails.
                try {
                    Logger.error("ExceptionUtils", "crash on handling uncaught exception: ${inner.message}")
                } finally {
                    oldHandler?.uncaughtException(t, e)
                }
                return
            }
            oldHandler?.uncaughtException(t, e)
        }
    })
}
