package sg.bigo.apm.plugins.trace

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import com.tencent.matrix.trace.core.AppMethodBeat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.apm.Apm
import sg.bigo.apm.Mode
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.apm.common.AppUtils
import sg.bigo.apm.dispatch.EventHandlerAdapter
import sg.bigo.apm.plugins.trace.matrix.MethodTracePlugin
import sg.bigo.apm.plugins.trace.matrix.SlowMethodStat
import sg.bigo.apm.plugins.trace.matrix.core.FrameMonitorV1
import sg.bigo.apm.plugins.trace.matrix.core.FrameStat
import sg.bigo.apm.plugins.trace.matrix.core.FrameStatListener
import sg.bigo.common.AppContext
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A frame slower than the threshold is reported with the call tree recorded during it, keyed by its heaviest method. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MethodTracePluginTest {
    @Test
    fun slowFrameIsReportedWithItsHeaviestMethod() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        val events = LinkedBlockingQueue<MonitorEvent>()
        val plugin = MethodTracePlugin { frameThresholdMs = 100 }
        Apm.initWithConfig(app) {
            setMode(Mode.TEST)
            addHandler(object : EventHandlerAdapter() {
                override fun onEvent(plugin: ApmPlugin, event: MonitorEvent) {
                    events.add(event)
                }
            })
            addPlugin(plugin)
        }
        plugin.onVisibilityChanged(false) // visible again: method dispatch on
        val frameStart = SystemClock.uptimeMillis()
        plugin.onFrameBegin()
        // What the Matrix bytecode plugin adds to methods 7 and 8 (8 called from 7).
        AppMethodBeat.i(7)
        SystemClock.sleep(150)
        AppMethodBeat.i(8)
        SystemClock.sleep(100)
        AppMethodBeat.o(8)
        AppMethodBeat.o(7)
        plugin.onFrameStat(FrameStat(frameStart, 300, 20))

        val stat = events.poll(10, TimeUnit.SECONDS) as SlowMethodStat
        assertEquals("7|", stat.stackKey)
        assertEquals(2, stat.stackSize)
        assertEquals(300L, stat.stackCost)
        assertEquals("0,7,1,250\n1,8,1,100\n", stat.traceStack)
    }

    /** The fallback frame monitor started in the foreground keeps one 300 ms sampling chain. */
    @Test
    fun fallbackFrameMonitorSamplesOneChainInTheForeground() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.init(app)
        Robolectric.buildActivity(Activity::class.java).setup()
        val costs = ArrayList<Long>()
        val monitor = FrameMonitorV1()
        monitor.addObserver(object : FrameStatListener {
            override fun onFrameStat(stat: FrameStat) {
                costs.add(stat.costMs)
            }
            override fun onFrameBegin() {}
            override fun onVisibilityChanged(background: Boolean) {}
        })
        monitor.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        assertTrue(costs.isNotEmpty())
        assertTrue(costs.toString(), costs.all { it >= 300 })
    }
}
