package sg.bigo.apm.plugins.memoryinfo

import android.app.Activity
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sg.bigo.apm.Apm
import sg.bigo.apm.Mode
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.apm.dispatch.EventHandlerAdapter
import sg.bigo.apm.plugins.memoryinfo.data.PageMemoryInfoStat
import sg.bigo.common.AppContext
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A page's memory timeline: sampled when the activity is created and again when it is destroyed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MemoryInfoPluginTest {

    @Test
    fun destroyedPageReportsItsStartAndEndSamples() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        val events = LinkedBlockingQueue<MonitorEvent>()
        Apm.initWithConfig(app) {
            setMode(Mode.TEST)
            addHandler(object : EventHandlerAdapter() {
                override fun onEvent(plugin: ApmPlugin, event: MonitorEvent) {
                    if (event is PageMemoryInfoStat) events.add(event)
                }
            })
            addPlugin(MemoryInfoPlugin { setMemoryInfoEnabled(true) })
        }
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        Thread.sleep(500) // the start sample runs on the apm scheduler
        controller.pause().stop().destroy()

        val map = (events.poll(10, TimeUnit.SECONDS) as PageMemoryInfoStat).toMap()
        assertEquals("Activity", map["page"])
        assertEquals("3", map["type"])
        val maxKb = (Runtime.getRuntime().maxMemory() / 1024).toString()
        assertEquals(maxKb, map["start_java_heap_max"])
        assertEquals(maxKb, map["end_java_heap_max"])
        assertTrue(map["end_java_thread_num"]!!.toInt() > 0)
    }
}
