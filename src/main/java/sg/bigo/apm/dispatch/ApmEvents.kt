package sg.bigo.apm.dispatch

import sg.bigo.apm.Apm
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.base.MonitorEvent

// Dispatches an event for the registered plugin of the given class.
class ApmEvents {
    companion object {
        fun <T :
        ApmPlugin> dispatchEvent(
            clz: Class<T>,
            event: MonitorEvent
        ) {
            // Nothing is dispatched when no plugin of this class is registered.
            Apm.requireInstance().getPlugin(clz)?.let {
                Apm.requireInstance().handlerRegistry.dispatchAsync(it, event)
            }
        }
    }
}
