/*
 * Turns one slow frame's raw method-trace buffer into a report. run() rebuilds a call stack from
 * data and trims it to about 30 entries through a filter listener that records how the trimming
 * went. It then derives a stack key, a primary stack and a total cost from the result. These are
 * packed into a SlowMethodStat, which is dispatched through ApmEvents only if DailyReportLimiter
 * allows it. In debug mode a readable report from buildReport is also logged.
 */
package sg.bigo.apm.plugins.trace.matrix

import android.os.Process
import app.log.Logger
import com.tencent.matrix.stat.SampleStat
import com.tencent.matrix.trace.util.TraceDataUtils
import com.tencent.matrix.trace.util.Utils
import com.tencent.matrix.util.MatrixLog
import sg.bigo.apm.common.AppUtils
import sg.bigo.apm.dispatch.ApmEvents
import sg.bigo.apm.plugins.trace.matrix.core.FrameStat
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min

internal class MethodTraceTask(
    private val frame: FrameStat,
    private val data: LongArray,
    private val scene: String,
    private val config: TraceConfig
) : Runnable {

    /**
     * Read when the task is constructed, so it reflects visibility at that moment even if run()
     * happens later.
     */
    private val foreground = !AppUtils.isInBackground()

    /**
     * Formats a multi-line text block; processStat must hold at least two entries, with priority
     * at index 0 and nice at index 1.
     */
    private fun buildReport(
        scene: String,
        processStat: IntArray,
        foreground: Boolean,
        stackBuilder: StringBuilder,
        stackSize: Int,
        stackKey: String,
        usage: String,
        costMs: Long
    ): String {
        val logcatBuilder = StringBuilder()
        logcatBuilder
            .append(String.format("-\n>>>>>>>>>>>>>>>>>>>>> maybe happens Jankiness!(%sms) <<<<<<<<<<<<<<<<<<<<<\n", costMs))
            .append("|* scene: ").append(scene).append('\n')
            .append("|* [ProcessStat]").append('\n')
            .append("|*\t\tPriority: ").append(processStat[0]).append('\n')
            .append("|*\t\tNice: ").append(processStat[1]).append('\n')
            .append("|*\t\tForeground: ").append(foreground).append('\n')
            .append("|* [CPU]").append('\n')
            .append("|*\t\tusage: ").append(usage).append('\n')
            .append("|* [doFrame]").append('\n')
            .append("|* [Trace]").append('\n')
            .append("|*\t\tStackSize: ").append(stackSize).append('\n')
            .append("|*\t\tStackKey: ").append(stackKey).append('\n')
        // The raw stack text goes into the report only when isDebug is set; otherwise the
        // report carries just the header fields.
        if (MethodTracePlugin.isDebug) {
            logcatBuilder.append(stackBuilder.toString())
        }
        logcatBuilder.append("=========================================================================")
        return logcatBuilder.toString()
    }

    override fun run() {
        val pid = Process.myPid()
        val processStat: IntArray = Utils.getProcessPriority(pid)
        val usage = Utils.calculateCpuUsage(frame.cpuCostMs, frame.costMs)
        val stack = LinkedList<SampleStat>()

        // Both stay -1 unless trimming calls the listener, so -1 in the stat means that step never
        // ran.
        val stackFilterCount = AtomicInteger(-1)
        val stackFallbackSize = AtomicInteger(-1)

        var stackSize = 0
        if (data.isNotEmpty()) {
            // The stack is rebuilt for a window that ends at frameTime + costMs and lasts costMs;
            // frameTime 5000 with costMs 800 gives an end of 5800.
            TraceDataUtils.structuredDataToStack(data, stack, true, frame.frameTime + frame.costMs, frame.costMs)
            // Taken before trimming, so the stat's stackSize is the untrimmed count, while
            // buildReport receives the trimmed stack.size.
            stackSize = stack.size
            val listener = object : TraceDataUtils.IStructuredDataFilter {
                override fun getFilterMaxCount(): Int = 60
                override fun isFilter(size: Long, targetSize: Int): Boolean {
                    stackFilterCount.set(targetSize)
                    // Records the target and filters out entries whose size is under five times
                    // it; with a target of 30, anything below 150 is dropped.
                    return size < targetSize * 5
                }

                override fun fallback(stackList: MutableList<SampleStat>, size: Int) {
                    stackFallbackSize.set(size)
                    MatrixLog.w(
                        "MethodTracePlugin",
                        "[fallback] size:%s targetSize:%s stack:%s",
                        size,
                        30,
                        stackList
                    )
                    // Removes every entry from index min(size, 30) onward, so a 45-entry list
                    // keeps its first 30.
                    val iterator = stackList.listIterator(min(size, 30))
                    while (iterator.hasNext()) {
                        iterator.next()
                        iterator.remove()
                    }
                }
            }
            TraceDataUtils.trimStack(stack, 30, listener)
        }

        // Zero when data was empty or no stack could be rebuilt; nothing is reported in that case.
        if (stackSize == 0) {
            Logger.error(
                "MethodTracePlugin",
                "can not get stack of slow method, maybe stack size greater"
            )
            return
        }

        val stackBuilder = StringBuilder()
        val reportBuilder = StringBuilder()
        // The stack cost never falls below the frame's own cost: a 700 ms frame with a
        // stackToString total of 650 gives 700.
        val max = maxOf(frame.costMs, TraceDataUtils.stackToString(stack, stackBuilder, reportBuilder))
        // The key and the primary stack both use this floored cost, and the key also takes the
        // untrimmed size.
        val stackKey = TraceDataUtils.getTreeKey(stack, max, stackSize)
        val logcatStack = TraceDataUtils.getPrimaryStack(stack, max)

        if (MethodTracePlugin.isDebug) {
            MatrixLog.w(
                "MethodTracePlugin",
                "%s",
                buildReport(scene, processStat, foreground, reportBuilder, stack.size, stackKey, usage, frame.costMs)
            )
        }

        // traceStack keeps the text in stackBuilder, while the debug report prints reportBuilder.
        val stat =
            SlowMethodStat().apply {
                this.stackKey = stackKey
                this.stackCost = max
                this.cpuUsage = usage
                this.scene = this@MethodTraceTask.scene
                this.primaryStack = logcatStack
                traceStack = stackBuilder.toString()
                this.stackSize = stackSize
                this.stackFilterCount = stackFilterCount.get()
                this.stackFallbackSize = stackFallbackSize.get()
                this.isForeground = this@MethodTraceTask.foreground
                this.frameTime = this@MethodTraceTask.frame.frameTime
            }
        // A refused stat is only logged with its key and primary stack.
        if (DailyReportLimiter.shouldReport(stat, config)) {
            ApmEvents.dispatchEvent(MethodTracePlugin::class.java, stat)
        } else {
            Logger.warn(
                "MethodTracePlugin",
                "under-report SlowMethodStat: stackKey(${stat.stackKey}), primaryStack(${stat.primaryStack})"
            )
        }
    }
}
