package sg.bigo.stalar

import app.dns.bridge.BigoHttpClient
import app.http.api.HttpClientProvider
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sg.bigo.mobile.android.spi.core.ServiceRegistry
import sg.bigo.sdk.blivestat.StatisSdk
import sg.bigo.stalar.http.httpClient
import sg.bigo.stalar.http.httpService
import sg.bigo.stat.StatTestSupport

/**
 * The app as the manifest starts it: StalarApplication builds and runs its 20 units. Every host
 * in the code is a placeholder or public, so a proxy that refuses everything but loopback stands
 * in front of all connections the run opens.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun refuseAllButLoopback() {
            val closed = java.net.ServerSocket(0).use { it.localPort }
            ProxySelector.setDefault(object : ProxySelector() {
                override fun select(uri: URI): List<Proxy> {
                    val host = uri.host ?: ""
                    if (host == "127.0.0.1" || host == "localhost" || host.startsWith("127.")) {
                        return listOf(Proxy.NO_PROXY)
                    }
                    val type = if (uri.scheme == "socket") Proxy.Type.SOCKS else Proxy.Type.HTTP
                    return listOf(Proxy(type, InetSocketAddress("127.0.0.1", closed)))
                }

                override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
            })
        }
    }

    @Test
    fun theStartRegistersTheHttpServiceWhoseClientSendsTheAppHeaders() {
        assertTrue(RuntimeEnvironment.getApplication() is StalarApplication)
        // NetUnit registered the provider; the app's clients come from the same instance.
        val provider = ServiceRegistry.getInstance(HttpClientProvider::class.java)
        assertTrue(provider is BigoHttpClient)
        assertSame(provider, httpService)

        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("ok"))
        server.start()
        httpClient.newCall(Request.Builder().url(server.url("/api/ping")).build()).execute().use {
            assertEquals("ok", it.body()!!.string())
        }
        val request = server.takeRequest()
        assertEquals("/api/ping", request.path)
        assertEquals("1", request.getHeader("X-Platform"))
        assertEquals("82", request.getHeader("bigo-appid"))
        assertEquals(appVersionCode.toString(), request.getHeader("bigo-client-version"))
        server.shutdown()
    }

    @Test
    fun theStartReportsTheBootEventsThroughTheStatsSdkToTheReportUrl() {
        val app = RuntimeEnvironment.getApplication()
        // BootTimeReporter (start and create) and HomeLoadReporter (LoginUnit) reported through
        // StatReporter: the packed events wait in the SDK's cache.
        StatTestSupport.await({ StatTestSupport.rows("bigo_stats.db", "stat_cache") > 0 }, 10000)
        val server = StatTestSupport.server { MockResponse() }
        StatisSdk.getInstance().getTracker(app).reportCode(1, server.url("/y.gif").toString())
        StatTestSupport.await({ server.requestCount > 0 }, 20000)
        val request = server.takeRequest()
        assertTrue(request.path, request.path!!.endsWith("/y.gif?encrypt=1"))
        assertEquals("gzip", request.getHeader("Content-Encoding"))
        assertTrue(StatTestSupport.open(request).remaining() > 0)
        server.shutdown()
    }
}
