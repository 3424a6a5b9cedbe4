/*
 * Keeps an insertion-ordered set of FrameStatListener observers and passes frame-begin, frame-stat
 * and visibility events to each of them in that order. Subclasses supply start and stop. Adding
 * the same listener twice has no effect.
 */
package sg.bigo.apm.plugins.trace.matrix.core

internal abstract class FrameMonitorBase {
    private val observers = LinkedHashSet<FrameStatListener>()

    fun notifyBegin() {
        for (listener in observers) {
            listener.onFrameBegin()
        }
    }

    fun notifyFrameStat(frameStat: FrameStat) {
        for (listener in observers) {
            listener.onFrameStat(frameStat)
        }
    }

    fun notifyBackground(background: Boolean) {
        for (listener in observers) {
            listener.onVisibilityChanged(background)
        }
    }

    fun addObserver(listener: FrameStatListener) {
        observers.add(listener)
    }

    abstract fun stop()

    abstract fun start()
}
