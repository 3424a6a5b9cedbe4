package sg.bigo.kyiv

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import io.flutter.plugin.common.StandardMethodCodec
import io.flutter.plugin.common.dartEnd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import sg.bigo.stalar.LoopbackOnly

/** The "kyiv" method channel and its event channel, called from the Dart end of the engine that the app's start created. */
@RunWith(RobolectricTestRunner::class)
class KyivPluginTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    @Test
    fun userDefaultsQueuedCallsAndBroadcasts() {
        val dart = MethodChannel(dartEnd, "kyiv")
        val replies = Replies()
        // userDefaults: values keep their type; doubles come back as float precision.
        dart.invokeMethod("userDefaults://write", mapOf("suite" to "s", "key" to "n", "value" to 7), replies)
        dart.invokeMethod("userDefaults://write", mapOf("key" to "d", "value" to 0.1), replies)
        dart.invokeMethod("userDefaults://read", mapOf("suite" to "s", "key" to "n"), replies)
        dart.invokeMethod("userDefaults://read", mapOf("key" to "d"), replies)
        dart.invokeMethod("userDefaults://read", mapOf("suite" to "s"), replies)
        dart.invokeMethod("Nobody/here", null, replies)
        assertEquals(listOf(null, null, 7, 0.1f.toDouble(), "error:userDefaults://read:Missing key.", "notImplemented"), replies.got)
        assertEquals(7, RuntimeEnvironment.getApplication().getSharedPreferences("kyiv.s", 0).getInt("n", 0))
        // A native call waits until Dart says its app runs.
        val seen = ArrayList<MethodCall>()
        dart.setMethodCallHandler { call, result -> seen.add(call); result.success("saved") }
        val fromDart = Replies()
        KyivManager.callFlutter("kyiv://saveInstanceState", "state-1", fromDart)
        assertTrue(seen.isEmpty())
        dart.invokeMethod("kyiv://didRunFlutterApp", null, Replies())
        assertEquals(listOf("kyiv://saveInstanceState"), seen.map { it.method })
        assertEquals("state-1", seen[0].arguments)
        assertEquals(listOf<Any?>("saved"), fromDart.got)
        // Broadcasts reach Dart only once it listens on the event channel.
        val events = ArrayList<Any?>()
        dartEnd.setMessageHandler("kyiv/eventChannel") { message, _ -> events.add(StandardMethodCodec.INSTANCE.decodeEnvelope(message)) }
        BroadcastHub.instance.send("cart://changed", 1)
        dartEnd.send("kyiv/eventChannel", StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall("listen", null)))
        BroadcastHub.instance.send("cart://changed", 2)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(mapOf("uri" to "cart://changed", "data" to 2)), events)
    }
}
