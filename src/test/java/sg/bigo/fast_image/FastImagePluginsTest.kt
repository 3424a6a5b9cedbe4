package sg.bigo.fast_image

import android.os.Looper
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import io.flutter.plugin.common.StandardMethodCodec
import io.flutter.plugin.common.dartEnd
import java.time.Duration
import java.util.Base64
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import sg.bigo.fast_image_v2.TextureKey
import sg.bigo.fast_image_v2.TextureKeyCodec
import sg.bigo.stalar.LoopbackOnly

/** The "fast_image" and "external_texture_image" channels, called from the Dart end of the engine that the app's start created. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FastImagePluginsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    private fun Replies.await(count: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (got.size < count && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    @Test
    fun imageBytesAndTexturesFromTheServer() {
        val png = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        val server = MockWebServer()
        repeat(2) { server.enqueue(MockResponse().setBody(Buffer().write(png)).setHeader("Content-Type", "image/png")) }
        server.start()
        // fast_image: the bytes come from the server once, then from Fresco's cache.
        val dart = MethodChannel(dartEnd, "fast_image")
        val url = server.url("/a.png").toString()
        val replies = Replies()
        dart.invokeMethod("hasCache", mapOf("url" to url), replies)
        replies.await(1)
        dart.invokeMethod("getImageData", mapOf("url" to url), replies)
        replies.await(2)
        dart.invokeMethod("hasCache", mapOf("url" to url), replies)
        replies.await(3)
        dart.invokeMethod("getImageData", mapOf("url" to ""), replies)
        replies.await(4)
        assertEquals(false, replies.got[0])
        val image = replies.got[1] as Map<*, *>
        assertArrayEquals(png, image["data"] as ByteArray)
        assertEquals("0", image["useCache"])
        assertEquals(listOf(true, "error:getImageData:download fail"), replies.got.subList(2, 4))
        assertEquals(1, server.requestCount)

        // external_texture_image: an acquired texture gets an id, and the app's loader gets its bitmap.
        val codec = StandardMethodCodec(TextureKeyCodec.getInstance())
        val events = ArrayList<Any?>()
        dartEnd.setMessageHandler("external_texture_image_event") { message, _ ->
            events.add(try { codec.decodeEnvelope(message) } catch (e: FlutterException) { listOf(e.code, e.message, e.details) })
        }
        dartEnd.send("external_texture_image_event", codec.encodeMethodCall(MethodCall("listen", null)))
        val textures = MethodChannel(dartEnd, "external_texture_image", codec)
        val key = TextureKey(server.url("/b.png").toString(), false, true, true, 7)
        val acquired = Replies()
        textures.invokeMethod("acquire_texture_id", emptyMap<String, Any>(), acquired)
        textures.invokeMethod("acquire_texture_id", mapOf("key" to key), acquired)
        acquired.await(2)
        val end = System.currentTimeMillis() + 10_000
        while (events.size < 2 && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertEquals(listOf("error:task key is null:task key is null", false), acquired.got)
        assertEquals(mapOf("msg_type" to "texture_id_acquired", "key" to key, "params" to mapOf("texture_id" to 0L)), events[0])
        assertEquals(mapOf("msg_type" to "texture_bitmap_get", "key" to key,
            "params" to mapOf("is_static_bitmap" to true, "w" to 1, "h" to 1, "is_cache" to false)), events[1])
        server.shutdown()
    }
}
