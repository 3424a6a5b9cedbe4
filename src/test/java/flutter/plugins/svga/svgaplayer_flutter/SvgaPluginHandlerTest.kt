package flutter.plugins.svga.svgaplayer_flutter

import android.app.Application
import android.os.Looper
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineFactory
import io.flutter.plugin.common.LoopbackMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.Replies
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** getSVGAData over the "svgaplayer_flutter" channel: bytes from a loopback server through Fresco, kept in its disk cache. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SvgaPluginHandlerTest {
    private fun call(dart: MethodChannel, args: Map<String, Any>?): Any? {
        val replies = Replies()
        dart.invokeMethod("getSVGAData", args, replies)
        val deadline = System.currentTimeMillis() + 10_000
        while (replies.got.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return replies.got.single()
    }

    @Test
    fun svgaBytesComeBackAndAreCachedOnDisk() {
        val svga = byteArrayOf(0x50, 0x4b, 3, 4, 1, 2, 3, 4, 5)
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(Buffer().write(svga)))
        server.start()
        Fresco.initialize(RuntimeEnvironment.getApplication())
        val loop = LoopbackMessenger()
        SvgaPluginHandler.register(PluginRegistry.Registrar { loop.platform })
        val dart = MethodChannel(loop.dart, "svgaplayer_flutter")
        val url = server.url("/a.svga").toString()

        val first = call(dart, mapOf("url" to url, "isSvga" to true)) as Map<*, *>
        assertArrayEquals(svga, first["data"] as ByteArray)
        assertEquals("0", first["useCache"])
        assertTrue(ImagePipelineFactory.getInstance().mainBufferedDiskCache.containsSync(SimpleCacheKey(url)))
        assertEquals("1", (call(dart, mapOf("url" to url, "isSvga" to true)) as Map<*, *>)["useCache"])
        assertEquals(1, server.requestCount)
        assertEquals("error:getSVGAData:url is empty", call(dart, mapOf("url" to "")))
        Fresco.shutDown()
        server.shutdown()
    }
}
