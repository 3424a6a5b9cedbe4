package sg.bigo.fast_image

import android.app.Application
import android.os.Looper
import com.facebook.drawee.backends.pipeline.Fresco
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.LoopbackMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.Replies
import io.flutter.plugin.common.StandardMethodCodec
import java.time.Duration
import java.util.Base64
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.fast_image_v2.FastImageV2Plugin
import sg.bigo.fast_image_v2.TextureKey
import sg.bigo.fast_image_v2.TextureKeyCodec

/** The "fast_image" and "external_texture_image" channels, called from the Dart side of a loopback messenger. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FastImagePluginsTest {
    private fun Replies.await(count: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (got.size < count && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    @Test
    fun imageBytesComeFromTheServerAndAreThenFoundCached() {
        val png = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(Buffer().write(png)).setHeader("Content-Type", "image/png"))
        server.start()
        Fresco.initialize(RuntimeEnvironment.getApplication())
        val loop = LoopbackMessenger()
        FastImagePlugin.registerWith(PluginRegistry.Registrar { loop.platform })
        val dart = MethodChannel(loop.dart, "fast_image")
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
        Fresco.shutDown()
        server.shutdown()
    }

    @Test
    fun acquiredTextureGetsAnIdAndWithoutALoaderABitmapError() {
        val loop = LoopbackMessenger()
        FastImageV2Plugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(loop.platform))
        val codec = StandardMethodCodec(TextureKeyCodec.getInstance())
        val events = ArrayList<Any?>()
        loop.dart.setMessageHandler("external_texture_image_event") { message, _ ->
            events.add(try { codec.decodeEnvelope(message) } catch (e: FlutterException) { listOf(e.code, e.message, e.details) })
        }
        loop.dart.send("external_texture_image_event", codec.encodeMethodCall(MethodCall("listen", null)))
        val dart = MethodChannel(loop.dart, "external_texture_image", codec)
        val key = TextureKey("https://img.example/a.webp", false, true, true, 7)
        val replies = Replies()
        dart.invokeMethod("acquire_texture_id", mapOf("key" to key), replies)
        dart.invokeMethod("acquire_texture_id", emptyMap<String, Any>(), replies)
        val end = System.currentTimeMillis() + 10_000
        while (events.size < 2 && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // Without setWidgetConfig the cache answer is false and the bitmap load fails at once.
        assertEquals(listOf(false, "error:task key is null:task key is null"), replies.got)
        assertEquals(mapOf("msg_type" to "texture_id_acquired", "key" to key, "params" to mapOf("texture_id" to 0L)), events[0])
        assertEquals(listOf("bitmap_get_error", "bitmapProvider not set", mapOf("key" to key, "throwable" to "")), events[1])
    }
}
