package sg.bigo.apm.base

/**
 * An event a plugin posts to the host's handlers. The dispatcher sets the crash flags before the
 * handlers see it.
 */
abstract class MonitorEvent {
    var isJavaCrashed: Boolean = false
    var isNativeCrashed: Boolean = false

    protected abstract val title: String
}
