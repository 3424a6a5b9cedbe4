package sg.bigo.apm

import android.app.Activity
import android.app.Application
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.apm.dispatch.EventHandlerAdapter
import sg.bigo.apm.plugins.memoryleak.LeakMonitor
import sg.bigo.apm.plugins.memoryleak.LeakStat
import sg.bigo.common.AppContext
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** In test mode a destroyed activity still reachable 5 s and a GC later is reported as a leak. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LeakMonitorTest {

    @Test
    fun retainedActivityIsReported() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        val events = LinkedBlockingQueue<MonitorEvent>()
        Apm.initWithConfig(app) {
            setMode(Mode.TEST)
            addHandler(object : EventHandlerAdapter() {
                override fun onEvent(plugin: ApmPlugin, event: MonitorEvent) {
                    if (plugin is LeakMonitor) events.add(event)
                }
            })
            addPlugin(LeakMonitor())
        }
        val retained = Robolectric.buildActivity(Activity::class.java).setup().destroy().get()

        SystemClock.sleep(1100) // the GC is forced 1 s after the destroy
        Thread.sleep(1000)
        SystemClock.sleep(4000) // the scan runs 5 s after the destroy

        val stat = events.poll(5, TimeUnit.SECONDS) as LeakStat
        assertEquals(Activity::class.java.name, stat.leakObject)
        assertSame(retained, stat.leakRef!!.get())
    }
}
