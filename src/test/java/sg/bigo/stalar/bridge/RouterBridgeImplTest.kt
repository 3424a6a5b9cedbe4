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

/** Dart-side router calls reach RouterBridgeImpl, which pops the host's Flutter containers by route. */
@RunWith(RobolectricTestRunner::class)
class RouterBridgeImplTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    @Test
    fun dartPopsContainersUntilRoute() {
        val bridge = BridgeRegistry.getHostBridge()
        val pages = listOf("/home", "/shop", "/item").map {
            Robolectric.buildActivity(Activity::class.java, Intent().putExtra("\$libraryUri", it)).setup().get()
        }
        val dart = MethodChannel(dartEnd, "terra_channel")
        val replies = Replies()
        dart.invokeMethod("pigeons://RouterBridge/nativeIsFlutterTop", hashMapOf("url" to "/item"), replies)
        dart.invokeMethod("pigeons://RouterBridge/nativePopUntil", hashMapOf("url" to "/missing"), replies)
        dart.invokeMethod("pigeons://RouterBridge/nativePopUntil", hashMapOf("url" to "/home"), replies)
        dart.invokeMethod("pigeons://RouterBridge/nativeIsFlutterTop", hashMapOf("url" to "/home"), replies)
        dart.invokeMethod("pigeons://RouterBridge/nativeSetFlutterCanPop", hashMapOf("flutterCanPop" to true), replies)
        assertEquals(listOf(true, false, true, true, true).map { mapOf("isSuccess" to it) }, replies.got)
        assertEquals(listOf(false, true, true), pages.map { it.isFinishing })
        assertTrue(bridge.flutterCanPop)
    }
}
