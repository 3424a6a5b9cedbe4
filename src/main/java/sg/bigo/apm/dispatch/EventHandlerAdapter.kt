/*
 * Lets a handler implement only onEvent; context attachment does nothing.
 */
package sg.bigo.apm.dispatch

import android.content.Context

abstract class EventHandlerAdapter : EventHandler {
    override fun onContextAttached(context: Context) {

    }
}
