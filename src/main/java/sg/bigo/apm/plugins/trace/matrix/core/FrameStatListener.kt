package sg.bigo.apm.plugins.trace.matrix.core

/**
 * Receives per-frame timing and app visibility changes from a frame monitor.
 */
internal interface FrameStatListener {
    // stat is reused between frames, copy if need asynchronous handling
    fun onFrameStat(stat: FrameStat)

    fun onFrameBegin()

    fun onVisibilityChanged(background: Boolean)
}
