/*
 * Runs an action on the main thread, immediately when already there, otherwise posted through a
 * main-looper Handler created on first use.
 */
package sg.bigo.arch.base

import android.os.Handler
import android.os.Looper

private val uiHandlerLazy = lazy { Handler(Looper.getMainLooper()) }

val uiHandler by uiHandlerLazy

fun runOnUiThread(action: () -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) {
        action()
    } else {
        uiHandler.post(ActionRunnable(action))
    }
}
