package sg.bigo.stalar.init.unit.image

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.facebook.common.memory.PooledByteBuffer
import com.facebook.common.memory.PooledByteBufferInputStream
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSources
import com.facebook.drawee.R
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.bigo.BigoImageView
import com.facebook.imagepipeline.image.CloseableStaticBitmap
import com.facebook.imagepipeline.image.ImmutableQualityInfo
import com.facebook.imagepipeline.request.ImageRequest
import java.security.MessageDigest
import java.time.Duration
import java.util.Base64
import java.util.Collections
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import sg.bigo.fast_image.thread.ImageFetcher
import sg.bigo.fast_image_v2.*
import sg.bigo.stalar.util.encrypt

/** Images through Fresco (loopback server, the native memory chunk shadowed), the image sources, the texture player and PwdEncryptor. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagesTest {
    private val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.enqueue(MockResponse().setBody(Buffer().write(png)).setHeader("Content-Type", "image/png"))
        server.start()
        Fresco.initialize(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        Fresco.shutDown()
        server.shutdown()
    }

    private fun fetchBytes(url: String, listener: ImageFetcher.CacheFoundListener): ByteArray {
        val bytes = CompletableFuture<ByteArray>()
        ImageFetcher.fetchImage(url, object : BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            override fun onNewResultImpl(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
                if (!dataSource.isFinished) return
                dataSource.result?.use { bytes.complete(PooledByteBufferInputStream(it.get()).readBytes()) }
            }

            override fun onFailureImpl(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
                bytes.completeExceptionally(dataSource.failureCause)
            }
        }, listener)
        return bytes.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun fetchedImageComesFromTheServerOnceThenFromTheCache() {
        val url = server.url("/a.png").toString()
        val first = ImageFetcher.CacheFoundListener()
        assertArrayEquals(png, fetchBytes(url, first))
        assertFalse(first.cached)
        val second = ImageFetcher.CacheFoundListener()
        assertArrayEquals(png, fetchBytes(url, second))
        assertTrue(second.cached)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun decodedImageGivesAStaticSourceUntilClosedAndIsFoundCachedNextTime() {
        val uri = Uri.parse(server.url("/b.png").toString())
        val first = CachedValueListener()
        val ref = DataSources.waitForFinalResult(
            Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(uri)!!, null, first))!!
        assertFalse(first.cachedValueFound)
        @Suppress("UNCHECKED_CAST")
        val source = StaticBitmapSource(uri.toString(), ref as CloseableReference<CloseableStaticBitmap>, first.cachedValueFound)
        assertEquals(1, source.width)
        assertEquals(1, source.bitmap!!.width)
        source.close()
        assertNull(source.bitmap)
        assertFalse(ref.isValid)

        val second = CachedValueListener()
        DataSources.waitForFinalResult(Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(uri)!!, null, second))!!.close()
        assertTrue(second.cachedValueFound)
    }

    @Test
    fun singleModePlayerDrawsTheStillFrameOnceThenFinishes() {
        val still = CloseableStaticBitmap.of(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), { }, ImmutableQualityInfo.FULL_QUALITY, 0)
        val source = StaticBitmapSource("s", CloseableReference.of(still), true)
        val log = Collections.synchronizedList(mutableListOf<String>())
        val player = TexturePlayerImpl(TextureKey("s", false, true, true, 0), source, object : TextureRenderer {
            override fun renderBitmap(bitmap: Bitmap, onSuccess: (() -> Unit)?, onError: ((TextureRenderErrCode, String?) -> Unit)?) { log += "draw ${bitmap.width}"; onSuccess!!() }
            override fun releaseEntry(onReleased: (() -> Unit)?, onError: ((TextureRenderErrCode, String?) -> Unit)?) = Unit
        })
        val listener = object : RenderListener {
            override fun onFrame(flipped: Boolean, currentFrame: Int, frameCount: Int, loops: Int, duration: Long) { log += "frame $currentFrame/$frameCount" }
            override fun onLoop(loop: Int) { log += "loop $loop" }
            override fun onStart() { log += "start" }
            override fun onError(currentFrame: Int, frameCount: Int, errCode: TextureRenderErrCode, cause: String?) { log += "error $errCode" }
            override fun onFinish() { log += "finish" }
            override fun onPause() { log += "pause" }
        }
        player.setConfig(DefaultPlayConfig(0, PlayMode.SINGLE))
        player.addCallback(listener)
        player.play()
        val end = System.currentTimeMillis() + 5000
        while ("finish" !in log && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertEquals(listOf("draw 2", "start", "frame 0/1", "loop 1", "finish"), log)
    }

    @Test
    fun aBigoImageViewWithWebpIncreaseAsksProgressiveRenderingAndPreviewFrames() {
        fun request(vararg attrs: Pair<Int, String>): ImageRequest {
            val set = Robolectric.buildAttributeSet().apply { attrs.forEach { addAttribute(it.first, it.second) } }.build()
            val view = BigoImageView(RuntimeEnvironment.getApplication(), set)
            return view.buildRequest(Uri.parse("http://127.0.0.1/c.webp"), view.configBuilder.build()).build()
        }
        val webp = request(R.attr.webpIncrease to "true")
        assertTrue(webp.progressiveRenderingEnabled)
        assertTrue(webp.imageDecodeOptions.decodePreviewFrame)
        val plain = request()
        assertFalse(plain.progressiveRenderingEnabled)
        assertFalse(plain.imageDecodeOptions.decodePreviewFrame)
    }

    @Test
    fun passwordIsHashedTwiceWithTheDomain() {
        fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
        val md5 = MessageDigest.getInstance("MD5").digest("secret".toByteArray()).joinToString("") { "%02x".format(it) }
        val a = sha256(md5 + md5.substring(5, 28))
        assertEquals(sha256(a.substring(33, 59) + a + "d.example"), encrypt("secret", "d.example"))
        assertNotEquals(encrypt("secret", "d.example"), encrypt("secret", "e.example"))
    }
}
