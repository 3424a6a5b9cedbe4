package sg.bigo.apm.plugins.trace.matrix.core

internal abstract class FrameMonitorBase {
    /**
     * Insertion-ordered, so a listener added twice is notified once. Access is not synchronized.
     */
    private val observers = LinkedHashSet<FrameStatListener>()

    fun notifyEnd() {
        for (li in observers) {
            li.onFrameEnd()
        }
    }

    fun notifyFrameStat(frameStat: FrameStat) {
        for (li in observers) {
            li.onFrameStat(frameStat)
        }
    }

    fun notifyBackground(background: Boolean) {
        for (li in observers) {
            li.onVisibilityChanged(background)
        }
    }

    fun addObserver(listener: FrameStatListener) {
        observers.add(listener)
    }

    abstract fun stop()

    abstract fun start()
}
