package sg.bigo.stalar.report

import android.util.SparseArray
import android.util.SparseBooleanArray
import sg.bigo.apm.plugins.boot.BootStat
import sg.bigo.stalar.statistics.StatReporter

object BootTimeReporter {
    private val timestamps = SparseArray<Long>(12)
    private val reported = SparseBooleanArray(12)
    private var appStartTime = 0L
    private var coldBoot: Boolean? = null
    private var enterBackground = false

    fun markStart() {
        appStartTime = System.currentTimeMillis()
    }

    fun setEnterBackground(enterBackground: Boolean) {
        this.enterBackground = enterBackground
    }

    fun recordEvent(action: Int, timestamp: Long) {
        if (action == 103) {
            coldBoot = BootStat.sIsColdBoot
        }
        timestamps.put(action, timestamp)
        when (action) {
            101, 102 -> {}
            103 -> {
                if (coldBoot == true) {
                    reportEvent(101, null)
                    reportEvent(102, null)
                    if (!reported.get(201)) {
                        reportEvent(201, null)
                    }
                    if (!reported.get(202)) {
                        val stageStart = timestamps[201]
                        reportEvent(202, stageStart?.let { timestamps[202]?.minus(it) })
                    }
                }
                val processStartTs = timestamps[101]
                reportEvent(103, processStartTs?.let { timestamp - it })
            }
            201 -> if (coldBoot == true) {
                reportEvent(201, null)
            }
            202 -> if (coldBoot == true) {
                val stageStart = timestamps[201]
                reportEvent(202, stageStart?.let { timestamp - it })
            }
            203 -> {
                val appAttachTs = timestamps[103]
                reportEvent(203, appAttachTs?.let { timestamp - it })
            }
            207 -> {
                val appCreateTs = timestamps[203]
                reportEvent(207, appCreateTs?.let { timestamp - it })
            }
            else -> reportEvent(action, null)
        }
    }

    private fun reportEvent(action: Int, cost: Long?) {
        if (timestamps[action] == null) return
        reported.put(action, true)
        val current = timestamps[action]
        // time elapsed since markStart()
        val elapsed = current?.minus(appStartTime)
        val map = mutableMapOf<String, String>()
        map["action"] = action.toString()
        map["cold_boot"] = coldBoot.toString()
        map["enter_background"] = if (enterBackground) "1" else "0"
        elapsed?.let {
            map["cost"] = it.toString()
        }
        cost?.let {
            map[""] = it.toString()
        }
        StatReporter.reportImmediate("", map)
    }
}
