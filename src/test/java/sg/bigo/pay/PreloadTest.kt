package sg.bigo.pay

import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sg.bigo.pay.sdk.base.utils.HostPair
import sg.bigo.pay.sdk.base.utils.SdkConfig
import sg.bigo.pay.sdk.base.utils.SpUtil
import sg.bigo.pay.sdk.web.preload.PreloadManager

/** The cashier's preload: a stored page config whose version covers the token's host starts the web cache on its resources. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PreloadTest {
    @Test
    fun storedConfigPreloadsCoveredVersionsOnly() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("{}"))
        server.start()
        SdkConfig.context = RuntimeEnvironment.getApplication()
        SdkConfig.backHost = "127.0.0.1:${server.port}"
        val page = JSONObject().put("url", "u").put("resoureCdn", server.url("/preload.json").toString()).put("whiteListHost", JSONArray().put("w.localhost"))
        SpUtil.putString("key_web_cache_config", JSONArray().put(JSONObject().put("host", "pay.localhost").put("versionCode", 5)
            .put("pages", JSONArray().put(page))).toString())

        // Version 3 is covered by the stored 5: the web cache registers and fetches the page's resource list.
        assertTrue(PreloadManager.preloadWithHosts("https://pay.localhost/c", "m1", listOf(HostPair("pay.localhost", "b", 3))))
        assertEquals("/preload.json", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        // Version 6 is newer than the stored config: no preload for it.
        assertFalse(PreloadManager.preloadWithHosts("https://pay.localhost/c", "m1", listOf(HostPair("pay.localhost", "b", 6))))
        server.shutdown()
    }
}
