package sg.bigo.apm

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.apm.dispatch.EventHandlerAdapter
import sg.bigo.apm.plugins.uiblock.BlockStat
import sg.bigo.apm.plugins.uiblock.UiBlockMonitor
import sg.bigo.common.AppContext
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A main looper stalled in one task for 4 s is sampled and reported as a UI block. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UiBlockMonitorTest {

    @Test
    fun stalledMainLooperIsReported() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        val events = LinkedBlockingQueue<MonitorEvent>()
        Apm.initWithConfig(app) {
            addHandler(object : EventHandlerAdapter() {
                override fun onEvent(plugin: ApmPlugin, event: MonitorEvent) {
                    if (plugin is UiBlockMonitor) events.add(event)
                }
            })
            addPlugin(UiBlockMonitor { thresholdMillis = 1000 })
        }
        Robolectric.buildActivity(Activity::class.java).setup()
        // The first frame starts the sampler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(200)

        Handler(Looper.getMainLooper()).post { stallFor(4000) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

        val stat = events.poll(10, TimeUnit.SECONDS) as BlockStat
        assertTrue(stat.blockTime >= 1000)
        assertFalse(stat.isANR)
        assertTrue(stat.stackTrace, stat.stackTrace.contains("stallFor"))
        assertEquals("Activity", stat.activity)
    }

    @Test
    fun reusedStatDropsTheAnrFlagAndMemInfoOfItsLastUse() {
        val stat = BlockStat.obtain()
        stat.isANR = true
        stat.memInfo = "pss=1"
        stat.recycle()

        val reused = BlockStat.obtain()
        assertSame(stat, reused)
        assertFalse(reused.isANR)
        assertEquals("", reused.memInfo)
    }

    /** Busy on the main thread while the clock moves on; the sampler thread runs in between. */
    private fun stallFor(ms: Long) {
        repeat((ms / 50).toInt()) {
            SystemClock.sleep(50)
            Thread.sleep(30)
        }
    }
}
