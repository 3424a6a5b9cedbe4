package sg.bigo.flutter.apm

import android.app.Activity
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

/** The "flutter_libapm" channel answers the Dart side's refresh-rate and top-page questions. */
@RunWith(RobolectricTestRunner::class)
class ApmPluginTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    @Test
    fun refreshRateAndTopNativePage() {
        val dart = MethodChannel(dartEnd, "flutter_libapm")
        val replies = Replies()
        dart.invokeMethod("getNativePage", null, replies)
        Robolectric.buildActivity(Activity::class.java).setup()
        dart.invokeMethod("getNativePage", null, replies)
        dart.invokeMethod("FpsMonitor/getRefreshRate", null, replies)
        dart.invokeMethod("nothing", null, replies)
        assertEquals(listOf("", "Activity", 60, "notImplemented"), replies.got)
    }
}
