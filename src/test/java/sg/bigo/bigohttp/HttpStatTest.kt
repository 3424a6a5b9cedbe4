package sg.bigo.bigohttp

import android.app.Activity
import android.app.Application
import android.os.Looper
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.bigohttp.TestHttp.batches
import sg.bigo.bigohttp.TestHttp.server
import sg.bigo.bigohttp.util.ClientIpResolver

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpStatTest {

    @Test
    fun requestsAreCountedPerPathAndHandedOverWhenTheAppGoesToTheBackground() {
        val client = TestHttp.provider.downloadClient
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        for (path in listOf("/stat/a", "/stat/a", "/stat/b")) {
            server.enqueue(MockResponse().setResponseCode(if (path.endsWith("a")) 200 else 404))
            client.newCall(Request.Builder().url(server.url(path)).build()).execute().close()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(batches.isEmpty())

        activity.stop()
        shadowOf(Looper.getMainLooper()).idle()
        val batch = batches.single()
        val a = batch.single { it.uri.endsWith("/stat/a") }
        val b = batch.single { it.uri.endsWith("/stat/b") }
        assertEquals(2, a.c_total.toInt())
        assertEquals(2, a.c_reply_200.toInt())
        assertEquals(1, b.c_total.toInt())
        assertEquals(1, b.mNot200ReplyCodes[404])
        assertEquals("127.0.0.1", ClientIpResolver.getClientIp(b.s_ip))
    }
}
