package sg.bigo.flutter.apm

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import io.flutter.plugin.common.dartEnd
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sg.bigo.stalar.LoopbackOnly
import sg.bigo.stalar.MainActivity

/** The "flutter_libapm" channel answers the Dart side's refresh-rate, top-page and foreground questions. */
@RunWith(RobolectricTestRunner::class)
class ApmPluginTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    @Test
    fun refreshRateTopNativePageAndForeground() {
        val dart = MethodChannel(dartEnd, "flutter_libapm")
        val replies = Replies()
        dart.invokeMethod("getNativePage", null, replies)
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup()
        dart.invokeMethod("getNativePage", null, replies)
        dart.invokeMethod("isForeground", null, replies)
        launcher.pause().stop()
        dart.invokeMethod("isForeground", null, replies)
        dart.invokeMethod("FpsMonitor/getRefreshRate", null, replies)
        dart.invokeMethod("nothing", null, replies)
        assertEquals(listOf("", "MainActivity", true, false, 60, "notImplemented"), replies.got)
    }
}
