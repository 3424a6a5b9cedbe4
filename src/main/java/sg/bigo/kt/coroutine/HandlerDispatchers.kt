/*
 * Wraps a Handler in a FastHandlerContext dispatcher that carries the given name.
 */
package sg.bigo.kt.coroutine

import android.os.Handler
import kotlinx.coroutines.MainCoroutineDispatcher

fun Handler.asFastCoroutineDispatcher(name: String?): MainCoroutineDispatcher {
    return FastHandlerContext(this, name)
}
