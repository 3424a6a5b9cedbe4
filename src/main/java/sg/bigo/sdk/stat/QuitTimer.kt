/*
 * Runs a given task on the main thread 30 seconds after start, unless stop cancels it first.
 */
package sg.bigo.sdk.stat

import android.os.Handler
import android.os.Looper
import sg.bigo.sdk.stat.log.StatLog

internal class QuitTimer(private val mRunnable: Runnable) {

    private val handler: Handler = Handler(Looper.getMainLooper())

    fun stop() {
        StatLog.debug { "QuitTimer stop" }
        // removeCallbacks drops every pending post of this runnable, including repeated starts.
        handler.removeCallbacks(mRunnable)
    }

    fun start() {
        StatLog.debug { "QuitTimer start countdown to ${TIME_OUT_MILLS}ms" }
        handler.postDelayed(mRunnable, TIME_OUT_MILLS)
    }

    companion object {

        private const val TIME_OUT_MILLS = 30000L
    }
}
