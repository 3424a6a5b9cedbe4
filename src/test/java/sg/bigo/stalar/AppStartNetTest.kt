package sg.bigo.stalar

import app.dns.bridge.BigoHttpClient
import app.http.api.HttpClientProvider
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sg.bigo.mobile.android.spi.core.ServiceRegistry
import sg.bigo.stalar.http.bigoHttpClient
import sg.bigo.stalar.http.httpService

/** The app as the manifest starts it: NetUnit registers the HTTP service the app's clients use. */
@RunWith(RobolectricTestRunner::class)
class AppStartNetTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    @Test
    fun theStartRegistersTheHttpServiceWhoseClientSendsTheAppHeaders() {
        assertTrue(RuntimeEnvironment.getApplication() is StalarApplication)
        val provider = ServiceRegistry.getInstance(HttpClientProvider::class.java)
        assertTrue(provider is BigoHttpClient)
        assertSame(provider, httpService)

        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("ok"))
        server.start()
        bigoHttpClient.newCall(Request.Builder().url(server.url("/api/ping")).build()).execute().use {
            assertEquals("ok", it.body()!!.string())
        }
        val request = server.takeRequest()
        assertEquals("/api/ping", request.requestUrl.encodedPath())
        // The app's header interceptor (HttpLinkdChannel's HttpInterceptor) added its headers.
        assertEquals("1", request.getHeader("X-Platform"))
        assertEquals("82", request.getHeader("bigo-appid"))
        assertEquals(appVersionCode.toString(), request.getHeader("bigo-client-version"))
        server.shutdown()
        // The launcher opens on top of the started app.
        assertTrue(Robolectric.buildActivity(MainActivity::class.java).setup().get().isTaskRoot)
    }
}
