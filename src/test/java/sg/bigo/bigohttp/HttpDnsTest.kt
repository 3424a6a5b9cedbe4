package sg.bigo.bigohttp

import android.app.Application
import java.net.InetAddress
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sg.bigo.bigohttp.TestHttp.events
import sg.bigo.bigohttp.dns.HttpDnsCacheUtils
import sg.bigo.bigohttp.dns.HttpDnsManager

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpDnsTest {
    /** The provider, with "localhost" cached (as the app's DNS fetch stores it) at 127.0.0.2. */
    private val client by lazy {
        TestHttp.provider
        val prefs = HttpDnsCacheUtils.getCacheSharedPreferences()
        HttpDnsCacheUtils.setVersionFlag(prefs, 1)
        HttpDnsCacheUtils.setCacheFetchedTime(prefs, System.currentTimeMillis())
        prefs.edit().putStringSet("localhost", setOf("front," + (127 + (2 shl 24)))).commit()
        TestHttp.provider.downloadClient
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(check())
    }

    @Test
    fun hostIsReachedAtTheAddressCachedForIt() {
        val server = MockWebServer().apply { enqueue(MockResponse().setBody("cached")); start(InetAddress.getByName("127.0.0.2"), 0) }
        val response = client.newCall(Request.Builder().url("http://localhost:${server.port}/dns").build()).execute()

        assertEquals("cached", response.body()!!.string())
        assertEquals("/dns", server.takeRequest().path.substringBefore('?'))
        assertTrue(events.any { it.startsWith("onResolved[localhost, [localhost/127.0.0.2") })
    }

    @Test
    fun cachedAndSystemAddressesMergeAndAConflictIsReportedOncePerHost() {
        client
        val manager = HttpDnsManager.getInstance()
        // The first lookup starts the system lookup in the background; later ones merge it in.
        waitFor { manager.lookupFromCache("localhost").size > 1 }
        val merged = manager.lookupFromCache("localhost").map { it.hostAddress }
        assertEquals("127.0.0.2", merged[0])
        assertTrue(merged.contains("127.0.0.1"))
        waitFor { events.any { it.startsWith("onIpConflict[localhost") } }
        Thread.sleep(200)
        events.clear()
        manager.lookupFromCache("localhost")
        manager.lookupFromCache("localhost")
        Thread.sleep(200)
        assertTrue(events.none { it.startsWith("onIpConflict") })
    }

    @Test
    fun anExpiredCacheIsRefetchedOnceAndItsAddressesWaitForTheRefetch() {
        client
        val manager = HttpDnsManager.getInstance()
        manager.lookupFromCache("localhost")
        events.clear()
        manager.setExpired()

        assertTrue(manager.lookupFromCache("localhost").isEmpty())
        // The next attempt is at least 3 minutes away, so the cached address is used meanwhile.
        assertEquals("127.0.0.2", manager.lookupFromCache("localhost")[0].hostAddress)
        waitFor { events.contains("onReset") }
        Thread.sleep(200)
        assertEquals(1, events.count { it == "onReset" })
    }
}
