package flutter.plugins.svga.svgaplayer_flutter

import android.os.Looper
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.imagepipeline.core.ImagePipelineFactory
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import io.flutter.plugin.common.dartEnd
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sg.bigo.stalar.LoopbackOnly

/** getSVGAData over the "svgaplayer_flutter" channel of the app's engine: bytes from a loopback server through Fresco, kept in its disk cache. */
@RunWith(RobolectricTestRunner::class)
class SvgaPluginHandlerTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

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
        val dart = MethodChannel(dartEnd, "svgaplayer_flutter")
        val url = server.url("/a.svga").toString()

        val first = call(dart, mapOf("url" to url, "isSvga" to true)) as Map<*, *>
        assertArrayEquals(svga, first["data"] as ByteArray)
        assertEquals("0", first["useCache"])
        assertTrue(ImagePipelineFactory.getInstance().mainBufferedDiskCache.containsSync(SimpleCacheKey(url)))
        assertEquals("1", (call(dart, mapOf("url" to url, "isSvga" to true)) as Map<*, *>)["useCache"])
        assertEquals(1, server.requestCount)
        assertEquals("error:getSVGAData:url is empty", call(dart, mapOf("url" to "")))
        server.shutdown()
    }
}
