package sg.bigo.apm.dispatch

import android.content.Context
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.base.MonitorEvent

/**
 * Receives the monitor events dispatched for the APM plugins.
 */
interface EventHandler {
    /**
     * The crash flags on the event are set before this is called.
     */
    fun onEvent(plugin: ApmPlugin, event: MonitorEvent)
    fun onContextAttached(context: Context)
}
