package sg.bigo.apm

import android.app.Activity
import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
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
import sg.bigo.apm.plugins.fps.FPSPlugin
import sg.bigo.apm.plugins.fps.FPSStat
import sg.bigo.common.AppContext
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Frames of a resumed page are counted in 1 s slices and reported when the page pauses. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FPSPluginTest {

    @Test
    fun framesOfAPageAreReportedOnPause() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        val events = LinkedBlockingQueue<MonitorEvent>()
        Apm.initWithConfig(app) {
            addHandler(object : EventHandlerAdapter() {
                override fun onEvent(plugin: ApmPlugin, event: MonitorEvent) {
                    if (plugin is FPSPlugin) events.add(event)
                }
            })
            addPlugin(FPSPlugin())
        }
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        controller.pause()

        val map = (events.poll(5, TimeUnit.SECONDS) as FPSStat).toMap()
        assertEquals("Activity", map["page"])
        assertEquals("FPS", map["tag"])
        assertTrue(map["col"]!!.toLong() >= 5)
        // No frame is late on the host's clock, so every slice counts a full 60 frames.
        assertEquals(60f, map["avg"]!!.toFloat(), 0.5f)
        assertEquals(60f, map["min"]!!.toFloat(), 0.5f)
    }
}
