package sg.bigo.stalar.bridge

import android.app.Activity
import android.content.Intent
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import io.flutter.plugin.common.dartEnd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sg.bigo.stalar.LoopbackOnly
import sg.bigo.stalar.MainActivity

/** Dart-side router calls reach RouterBridgeImpl, which pops the host's pages by route (the launcher's is its container url). */
@RunWith(RobolectricTestRunner::class)
class RouterBridgeImplTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()

        const val TAB = "flutter://page/tab"
    }

    @Test
    fun dartPopsContainersUntilRoute() {
        val bridge = BridgeRegistry.getHostBridge()
        val dart = MethodChannel(dartEnd, "terra_channel")
        val replies = Replies()
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dart.invokeMethod("pigeons://RouterBridge/nativeIsFlutterTop", hashMapOf("url" to TAB), replies)
        val pages = listOf("/home", "/shop", "/item").map {
            Robolectric.buildActivity(Activity::class.java, Intent().putExtra("\$libraryUri", it)).setup().get()
        }
        dart.invokeMethod("pigeons://RouterBridge/nativeIsFlutterTop", hashMapOf("url" to TAB), replies)
        dart.invokeMethod("pigeons://RouterBridge/nativeIsFlutterTop", hashMapOf("url" to "/item"), replies)
        dart.invokeMethod("pigeons://RouterBridge/nativePopUntil", hashMapOf("url" to "/missing"), replies)
        dart.invokeMethod("pigeons://RouterBridge/nativePopUntil", hashMapOf("url" to "/home"), replies)
        dart.invokeMethod("pigeons://RouterBridge/nativeIsFlutterTop", hashMapOf("url" to "/home"), replies)
        dart.invokeMethod("pigeons://RouterBridge/nativePopUntil", hashMapOf("url" to TAB), replies)
        dart.invokeMethod("pigeons://RouterBridge/nativeIsFlutterTop", hashMapOf("url" to TAB), replies)
        dart.invokeMethod("pigeons://RouterBridge/nativeSetFlutterCanPop", hashMapOf("flutterCanPop" to true), replies)
        assertEquals(listOf(true, false, true, false, true, true, true, true, true).map { mapOf("isSuccess" to it) }, replies.got)
        assertEquals(listOf(false, true, true, true), (listOf(launcher) + pages).map { it.isFinishing })
        assertTrue(bridge.flutterCanPop)
    }
}
