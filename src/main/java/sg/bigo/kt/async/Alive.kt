/*
 * Reports whether a receiver is still usable. Null counts as dead, an activity must not be
 * finishing, a fragment must be added, and a Destroyable must not be destroyed. Anything else
 * counts as alive.
 */
package sg.bigo.kt.async

import android.app.Activity
import android.app.Fragment

fun <T> T.isAlive(): Boolean {
    if (this == null) {
        return false
    }

    val ctx = this
    when {
        ctx is Activity -> {
            return !ctx.isFinishing
        }
        ctx is androidx.fragment.app.Fragment -> {
            return ctx.isAdded
        }
        ctx is Fragment -> {
            return ctx.isAdded
        }
        ctx is Destroyable -> {
            return !ctx.isDestroyed()
        }
        else -> {
            return true
        }
    }
}
