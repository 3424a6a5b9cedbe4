/*
 * Mutable per-frame sample: start time, elapsed and thread-CPU milliseconds.
 */
package sg.bigo.apm.plugins.trace.matrix.core

data class FrameStat(
    var frameTime: Long,
    var costMs: Long,
    var cpuCostMs: Long
)
