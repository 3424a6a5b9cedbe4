package sg.bigo.apm.plugins.trace.matrix.core

internal abstract class FrameMonitorBase {
    /**
     * Insertion-ordered, so a listener added twice is notified once. Access is not synchronized.
     */
    private val observers = LinkedHashSet<FrameStatListener>()

    fun notifyEnd() {
        for (listener in observers) {
            listener.onFrameEnd()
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
