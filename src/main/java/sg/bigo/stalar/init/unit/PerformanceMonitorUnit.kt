/*
 * Installs the APM framework during init stage 0 at priority 1, registering boot, UI-block, leak,
 * memory-info and method-trace plugins, plus FPS when enabled, and a single event handler. Mode is
 * TEST when ProtocolConstants.STATUS_SECONDARY equals Mode.TEST.value and RELEASE otherwise, and
 * TEST forces memory info and heap dumps on. Every plugin event goes to handleEvent, which reports
 * known stats to StatReporter only when STATUS_SECONDARY equals Mode.RELEASE.value. The
 * companion's volatile isBootReported flag is shared by the boot-event path and reportBootFailure,
 * so whichever runs first claims it and the later one returns early.
 */
package sg.bigo.stalar.init.unit

import android.app.Application
import com.google.gson.GsonBuilder
import org.json.JSONObject
import sg.bigo.apm.Apm
import sg.bigo.apm.Mode
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.apm.dispatch.EventHandlerAdapter
import sg.bigo.apm.plugins.boot.AppBootPlugin
import sg.bigo.apm.plugins.boot.BootPageTrigger
import sg.bigo.apm.plugins.boot.BootStat
import sg.bigo.apm.plugins.fps.FPSPlugin
import sg.bigo.apm.plugins.fps.FPSStat
import sg.bigo.apm.plugins.memoryinfo.MemoryInfoPlugin
import sg.bigo.apm.plugins.memoryinfo.data.MemoryInfoStat
import sg.bigo.apm.plugins.memoryinfo.hprof.stat.HprofStat
import sg.bigo.apm.plugins.memoryleak.LeakMonitor
import sg.bigo.apm.plugins.trace.matrix.MethodTracePlugin
import sg.bigo.apm.plugins.trace.matrix.SlowMethodStat
import sg.bigo.apm.plugins.uiblock.ANRStat
import sg.bigo.apm.plugins.uiblock.BlockStat
import sg.bigo.apm.plugins.uiblock.UiBlockMonitor
import sg.bigo.stalar.MainActivity
import sg.bigo.stalar.ProtocolConstants
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.component.config.MySettings
import sg.bigo.stalar.component.sp.LaunchPrefs
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.apm.ApmConfig
import sg.bigo.stalar.statistics.StatReporter
import sg.bigo.stalar.util.SLog

class PerformanceMonitorUnit(appInfo: AppInfo):BaseInitUnit(appInfo) {

    override fun runInit() {
        // Wall-clock start, used only to log how long install took.
        val startTime = System.currentTimeMillis()
        logDebug("PerformanceMonitorUnit start init")
        install(appInfo.application)
        logDebug("PerformanceMonitorUnit init finish:${System.currentTimeMillis() - startTime}")
    }

    override fun getPriority(): Int = 1

    override fun getStage(): Int = 0

    fun install(application: Application) {
        // The block configures the Apm instance as its receiver, and ApmConfig.configure runs
        // last, so it sees the chosen mode and every plugin already added.
        Apm.initWithConfig(application) {
            val mode = if (ProtocolConstants.STATUS_SECONDARY == Mode.TEST.value) Mode.TEST else Mode.RELEASE
            setMode(mode)
            // The adapter forwards every event from every plugin to handleEvent.
            addHandler(object : EventHandlerAdapter() {
                override fun onEvent(plugin: ApmPlugin, event: MonitorEvent) {
                    this@PerformanceMonitorUnit.handleEvent(plugin, event)
                }
            })
            addPlugin(AppBootPlugin {
                // Passes the companion's appStartTime, which is 0 unless something assigns it
                // first.
                setAppStartTime(appStartTime)
                setPaths(BootPageTrigger(MainActivity::class.java, 1))
            })
            addPlugin(UiBlockMonitor {
                // The block monitor is registered but disabled here, so BlockStat and ANRStat
                // events are expected only if something else enables it.
                enabled = false
                thresholdMillis = 3000
            })
            if(LaunchPrefs.enableFPSMonitor) {
                addPlugin(FPSPlugin())
            }
            addPlugin(LeakMonitor())
            addPlugin(MemoryInfoPlugin {
                // In TEST mode the flag is true whatever the remote switch says; in RELEASE it
                // depends entirely on the parsed JSON.
                setMemoryInfoEnabled(readMemoryInfoSwitch() || mode == Mode.TEST)
                setHeapDumpEnabled(readDumpMemorySwitch() || mode == Mode.TEST)
            })
            addPlugin(MethodTracePlugin(MethodTraceConfigBlock))

            ApmConfig.configure(mode, this)
        }
    }

    private fun handleEvent(plugin: ApmPlugin?, event: MonitorEvent?) {
        // Debug builds pretty-print every event, including those the mode check below then drops.
        if (!isReleaseBuild) {
            val builder = GsonBuilder()
            builder.setPrettyPrinting()
            logInfo(builder.create().toJson(event))
        }
        // A status equal to the TEST value, or any other non-RELEASE value, stops here, so nothing
        // is sent to StatReporter.
        if (ProtocolConstants.STATUS_SECONDARY != Mode.RELEASE.value) {
            return
        }
        if (plugin is AppBootPlugin) {
            // The flag is set before the BootStat type check, so the first boot-plugin event of
            // any type uses up the single boot report.
            if (isBootReported) {
                return
            }
            isBootReported = true
            if (event is BootStat) {
                val stat = event
                val statMap = stat.toMap()
                sendStat(stat.appStartTime, statMap)
                StatReporter.reportEvent("", statMap)
                logDebug("stat: $statMap")
            }
        } else if (plugin is UiBlockMonitor) {
            if (event is BlockStat) {
                val stat = event
                logWarn(stat.stackTrace)
                reportBlockStat(stat)
            } else if (event is ANRStat) {
                val map = event.toMap()
                StatReporter.reportImmediate("", map)
                reportBootFailure(5)
            }
        } else if (plugin is MethodTracePlugin) {
            if (event is SlowMethodStat) {
                StatReporter.reportEvent("", event.toMap())
            }
        } else if (plugin is MemoryInfoPlugin) {
            if (event is MemoryInfoStat) {
                val map = event.toMap()
                StatReporter.reportEvent("", map)
            } else if (event is HprofStat) {
                val map = event.toMap()
                StatReporter.reportEvent("", map)
            }
        } else if (plugin is FPSPlugin) {
            if (event is FPSStat) {
                val map = event.toMap()
                StatReporter.reportEvent("", map)
            }
        }
    }

    private fun reportBlockStat(stat: BlockStat) {
        val map = stat.toMap()
        StatReporter.reportEvent("", map)
    }

    /**
     * Reads apm_dump_memory_enable from the baseAPMSwitch JSON; malformed JSON, a missing key or a
     * non-boolean value throws, is logged and leaves false.
     */
    private fun readDumpMemorySwitch(): Boolean {
        val switch: String = MySettings.baseAPMSwitch
        var config = false
        try {
            val `object` = JSONObject(switch)
            config = `object`.getBoolean("apm_dump_memory_enable")
            SLog.i("PerformanceMonitorUnit", "getAPMDumpMemorySwitch config=$config!")
        } catch (e: Exception) {
            SLog.e("PerformanceMonitorUnit", "getAPMDumpMemorySwitch parse error!")
        }
        return config
    }

    /**
     * Same parsing as readDumpMemorySwitch but for apm_memory_info_enable, again defaulting to
     * false on any exception.
     */
    private fun readMemoryInfoSwitch(): Boolean {
        val switch: String = MySettings.baseAPMSwitch
        var config = false
        try {
            val `object` = JSONObject(switch)
            config = `object`.getBoolean("apm_memory_info_enable")
            SLog.i("PerformanceMonitorUnit", "getAPMMemoryInfoSwitch config=$config!")
        } catch (e: Exception) {
            SLog.e("PerformanceMonitorUnit", "getAPMMemoryInfoSwitch parse error!")
        }
        return config
    }


    companion object {
        var appStartTime: Long = 0
        /**
         * Volatile makes a write from one thread visible to the other path that checks this flag.
         */
        @Volatile
        private var isBootReported: Boolean = false
        private val statCache: MutableMap<String, String> = HashMap()

        fun discardFlag(flag: Boolean) {
        }

        fun discardMap(map: Map<String, String>) {

        }

        /**
         * Reports a boot failure at most once and only if no boot stat came first; for example, if
         * an ANR arrives before the BootStat, the failure map is sent and the later BootStat event
         * is ignored.
         */
        fun reportBootFailure(reason: Int) {
            discardFlag(true)
            if (isBootReported) {
                return
            }
            isBootReported = true
            val map: Map<String, String> = BootStat.createFailStat(reason)
            sendStat(appStartTime, map)
            StatReporter.reportImmediate("", map)
        }

        private fun sendStat(startTime: Long, map: Map<String, String>) {
            discardMap(map)
        }
    }
}
