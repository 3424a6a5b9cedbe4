package sg.bigo.flutter.apm

import android.app.Activity
import android.app.Application
import io.flutter.plugin.common.LoopbackMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sg.bigo.common.AppContext

/** The "flutter_libapm" channel answers the Dart side's refresh-rate and top-page questions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApmPluginTest {
    @Test
    fun refreshRateAndTopNativePage() {
        AppContext.init(RuntimeEnvironment.getApplication())
        val loop = LoopbackMessenger()
        ApmPlugin.register { loop.platform }
        val dart = MethodChannel(loop.dart, "flutter_libapm")
        val replies = Replies()
        dart.invokeMethod("getNativePage", null, replies)
        Robolectric.buildActivity(Activity::class.java).setup()
        dart.invokeMethod("getNativePage", null, replies)
        dart.invokeMethod("FpsMonitor/getRefreshRate", null, replies)
        dart.invokeMethod("nothing", null, replies)
        assertEquals(listOf("", "Activity", 60, "notImplemented"), replies.got)
    }
}
