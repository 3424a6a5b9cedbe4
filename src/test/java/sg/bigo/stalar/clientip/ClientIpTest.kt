package sg.bigo.stalar.clientip

import android.os.Looper
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sg.bigo.stalar.LoopbackOnly
import sg.bigo.stalar.clientIp
import sg.bigo.stalar.component.clientip.impl.IpPrefs
import sg.bigo.stalar.http.httpClient

/** The app as the manifest starts it: the public IP lookup over the app's HTTP client. */
@RunWith(RobolectricTestRunner::class)
class ClientIpTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    @Test
    fun anAnsweredAddressBecomesTheClientIpAndAnythingElseIsAnError() {
        val server = MockWebServer()
        listOf("203.0.113.7", "198.51.100.23\n", "not-an-ip").forEach { server.enqueue(MockResponse().setBody(it)) }
        server.start()
        val hosts = setOf(server.url("/ip").toString())
        // This lookup still asks a stored host (public, refused here); the new hosts serve the next ones.
        ClientIpRepoImpl.updateHosts(hosts)
        fun lookup(): String {
            ClientIpRepoImpl.updateHosts(hosts)
            assertNotNull(server.takeRequest(10, TimeUnit.SECONDS))
            while (httpClient.dispatcher().runningCallsCount() > 0) Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            return clientIp
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("203.0.113.7", lookup())
        assertEquals("203.0.113.7", IpPrefs.clientIpCache)
        assertEquals("198.51.100.23", lookup())
        // The cached address parses again, as the repository reads it at the next start.
        assertEquals("198.51.100.23", Ipv4Address.parseOrNull(IpPrefs.clientIpCache)?.format())
        // Not an address: the lookup failed, and the known address stays.
        assertEquals("198.51.100.23", lookup())
        assertEquals("198.51.100.23", IpPrefs.clientIpCache)
        server.shutdown()
    }
}
