package sg.bigo.apm.plugins.fps.frame

import sg.bigo.apm.plugins.fps.FPSStat

/**
 * Receives the stat from FPSCalculator.report() when the time machine's onStop fires.
 */
interface FrameListener {
    fun onReport(stat: FPSStat)
}
