package sg.bigo.apm

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.apm.dispatch.EventHandlerAdapter
import sg.bigo.apm.plugins.boot.AppBootPlugin
import sg.bigo.apm.plugins.boot.BootPageTrigger
import sg.bigo.apm.plugins.boot.BootStat
import sg.bigo.common.AppContext
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The boot plugin reports the first boot once, with the install flags of a fresh install. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppBootPluginTest {

    @Test
    fun firstBootIsReportedOnceAsNewInstall() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        val events = LinkedBlockingQueue<Pair<ApmPlugin, MonitorEvent>>()
        Apm.initWithConfig(app) {
            addHandler(object : EventHandlerAdapter() {
                override fun onEvent(plugin: ApmPlugin, event: MonitorEvent) {
                    events.add(plugin to event)
                }
            })
            addPlugin(AppBootPlugin {
                setAppStartTime(SystemClock.elapsedRealtime())
                setPaths(BootPageTrigger(Activity::class.java, 1))
            })
        }

        launchAndDraw()
        val (plugin, event) = events.poll(5, TimeUnit.SECONDS)!!
        assertTrue(plugin is AppBootPlugin)
        val stat = event as BootStat
        assertEquals(BootStat.END_TYPE_NORMAL, stat.endType)
        val map = stat.toMap()
        assertEquals("suc", map["status"])
        assertEquals("Activity", map["boot_endpoint"])
        assertEquals("true", map["boot_is_first"])
        assertEquals("true", map["boot_is_new_install"])
        assertEquals("false", map["boot_is_overlay_install"])

        // A later activity is no boot; a failure report now sees neither a first start nor a new
        // version.
        launchAndDraw()
        assertNull(events.poll(300, TimeUnit.MILLISECONDS))
        val fail = BootStat.createFailStat(BootStat.END_TYPE_ANR)
        assertEquals("false", fail["boot_is_first"])
        assertEquals("false", fail["boot_is_new_install"])
        assertEquals("false", fail["boot_is_overlay_install"])
    }

    private fun launchAndDraw() {
        val decor = Robolectric.buildActivity(Activity::class.java).setup().get().window.decorView
        decor.draw(Canvas(Bitmap.createBitmap(maxOf(decor.width, 1), maxOf(decor.height, 1), Bitmap.Config.ARGB_8888)))
    }
}
