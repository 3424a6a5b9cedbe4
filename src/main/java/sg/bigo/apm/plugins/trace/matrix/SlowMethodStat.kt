/*
 * Holds one slow-method report: cost, CPU usage, scene, stacks and their sizes, and foreground
 * state. toMap turns it into string pairs under a fixed tag for reporting, and stackKey is what
 * the daily limiter counts per stack.
 */
package sg.bigo.apm.plugins.trace.matrix

import sg.bigo.apm.base.MapConvertible
import sg.bigo.apm.base.MonitorEvent

class SlowMethodStat : MonitorEvent(), MapConvertible {

    override val title: String
        get() = "SlowMethod"

    /**
     * DailyReportLimiter counts reports per value of this key against maxStackReports.
     */
    var stackKey = ""
    var stackCost = 0L
    var cpuUsage = ""
    var scene = ""
    var primaryStack = ""
    var traceStack = ""
    var stackSize = 0
    var stackFilterCount = 0
    var stackFallbackSize = 0
    var isForeground = false
    var frameTime = 0L

    /**
     * Keeps insertion order; frameTime is not among the entries, and numbers and booleans are
     * written with toString.
     */
    override fun toMap(): Map<String, String> {
        return linkedMapOf(
            "tag" to "Trace_EvilMethod",
            "cpu_usage" to cpuUsage,
            "scene" to scene,
            "stack_cost" to stackCost.toString(),
            "stack_key" to stackKey,
            "primary_stack" to primaryStack,
            "trace_stack" to traceStack,
            "stack_size" to stackSize.toString(),
            "stack_filter_count" to stackFilterCount.toString(),
            "stack_fallback_size" to stackFallbackSize.toString(),
            "foreground" to isForeground.toString()
        )
    }

    override fun toString(): String {
        return "SlowMethodStat(stackKey='$stackKey', stackCost=$stackCost, cpuUsage='$cpuUsage', scene='$scene', primaryStack='$primaryStack', traceStack='$traceStack', stackSize=$stackSize, stackFilterCount=$stackFilterCount, stackFallbackSize=$stackFallbackSize, isForeground=$isForeground)"
    }
}
