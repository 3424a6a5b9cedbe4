package sg.bigo.mobile.android.nimbus

import android.os.Looper
import java.io.File
import java.nio.file.Files
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.mobile.android.nimbus.core.PageInfo
import sg.bigo.mobile.android.nimbus.core.ResourceRequest
import sg.bigo.mobile.android.nimbus.engine.webview.metrics.WebViewTracker
import sg.bigo.mobile.android.nimbus.jsbridge.JSBridgeControllerImpl
import sg.bigo.mobile.android.nimbus.jsbridge.ResponseCallback
import sg.bigo.mobile.android.nimbus.stat.StatInfo
import sg.bigo.mobile.android.nimbus.stat.StatReporter
import sg.bigo.mobile.android.nimbus.webcache.CacheControlInterceptor
import sg.bigo.mobile.android.nimbus.webcache.ResourceHandler
import sg.bigo.mobile.android.nimbus.webcache.ResourceItem

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NimbusCoreTest {
    private val server = MockWebServer().apply { start() }
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = server.shutdown()

    private fun page(url: String) = object : PageInfo {
        override val originalUrl: String? = url
        override val uniqueId = 7
        override val url: String? = url
        override val urls = listOf(url)
    }

    /** Idles the main looper until the condition holds (work comes back from nimbus's executor). */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    @Test
    fun staticResourceIsServedFromCacheAfterTheInterceptorRewritesItsCacheControl() {
        repeat(2) { server.enqueue(MockResponse().setHeader("Cache-Control", "no-store").setHeader("Pragma", "no-cache").setBody("js")) }
        server.enqueue(MockResponse().setHeader("Cache-Control", "no-store").setBody("<html>"))
        val dir: File = Files.createTempDirectory("nimbus-cache").toFile()
        val client = OkHttpClient.Builder().cache(Cache(dir, 1L shl 20)).addNetworkInterceptor(CacheControlInterceptor()).build()
        fun get(path: String) = client.newCall(Request.Builder().url(server.url(path)).build()).execute()

        get("/app.js").use { assertEquals("js", it.body()!!.string()) }
        val tracker = WebViewTracker(7)
        val url = server.url("/app.js").toString()
        tracker.getResourceItems()[url] = ResourceItem("page", url)
        val request = ResourceRequest.ResourceRequestBuilder(url).setWebViewTracker(tracker).build()
        get("/app.js").use {
            assertEquals("js", it.body()!!.string())
            ResourceHandler.recordResult(0L, it, request)
        }
        assertEquals(1, server.requestCount)
        assertTrue(tracker.getResourceItems()[url]!!.isCache)
        // A page is not a static resource: its no-store stands.
        get("/index.html").close()
        get("/index.html").close()
        assertEquals(3, server.requestCount)
    }

    @Test
    fun ajaxAgencyCallFromAllowedPageIsPostedThroughTheEngineAndAnswered() {
        server.enqueue(MockResponse().setHeader("Content-Type", "application/json").setHeader("X-Id", "42").setBody("""{"ok":true}"""))
        val config = NimbusConfiguration.Builder(app).addWhiteList(listOf("birch.example")).build()
        val controller = JSBridgeControllerImpl(page("https://www.birch.example/shop"), config)
        val scripts = ArrayList<String>()
        val params = JSONObject().put("url", server.url("/api").toString()).put("method", "POST")
            .put("body", """{"q":1}""").put("headers", """{"X-K":"v"}""")
        val message = JSONObject().put("method", "ajaxRequestAgency").put("id", "5").put("params", params)
        controller.handle(message.toString(), object : ResponseCallback {
            override fun sendScript(script: String, extraInfo: Map<String, String>?) { scripts += script }
        })
        waitFor { scripts.isNotEmpty() }

        val sent = server.takeRequest()
        assertEquals("POST", sent.method)
        assertEquals("v", sent.getHeader("X-K"))
        assertEquals("""{"q":1}""", sent.body.readUtf8())
        val reply = JSONObject(JSONTokener(scripts[0]).nextValue() as String).getJSONObject("result")
        assertEquals(200, reply.getInt("status"))
        assertEquals(true, reply.getJSONObject("data").getBoolean("ok"))
        assertEquals("42", reply.getJSONObject("headers").getString("X-Id"))
    }

    @Test
    fun blacklistedPageIsDeniedAndTheDenialReachesTheCallback() {
        val denied = ArrayList<String>()
        val config = NimbusConfiguration.Builder(app).addWhiteList(listOf("birch.example"))
            .setCallback(object : ResourceCallback {
                override fun onEvent(url: String, method: String) { denied += "$url $method" }
            }).build()
        config.addBlackList("files.birch.example")
        val scripts = ArrayList<String>()
        JSBridgeControllerImpl(page("https://files.birch.example/a"), config)
            .handle("""{"method":"sdkVersion","id":"3","params":{}}""", object : ResponseCallback {
                override fun sendScript(script: String, extraInfo: Map<String, String>?) { scripts += script }
            })
        waitFor { denied.isNotEmpty() }
        assertEquals(103, JSONObject(scripts[0]).getJSONObject("error").getInt("code"))
        assertEquals(listOf("https://files.birch.example/a sdkVersion"), denied)
    }

    @Test
    fun pageLoadStagesAreReportedToTheConfiguredReporter() {
        val reports = reportPageLoad(NimbusConfiguration.Builder(app), 9, "https://birch.example/shop/?a=1")
        val pageLoads = reports.filter { it.first == "05304013" }.map { it.second }
        assertEquals(setOf("0", "4", "5", "1"), pageLoads.map { it["result"] }.toSet())
        pageLoads.forEach { assertEquals("9", it["page_id"]); assertEquals("app", it["app_name"]); assertEquals(null, it["stat_err"]) }
        assertEquals("https://birch.example/shop/index.html", pageLoads.first { it["result"] == "1" }["url"])
        assertEquals("https://birch.example/shop/", reports.single { it.first == "05304021" }.second["origin_url"])
    }

    @Test
    fun pageReportsCarryTheResourceCacheAndAsyncLoadSwitchesUnderTheirOwnKeys() {
        val reports = reportPageLoad(NimbusConfiguration.Builder(app).setResourceCacheEnabled(true), 11, "https://birch.example/shop/")
        val finished = reports.first { it.first == "05304013" && it.second["result"] == "1" }.second
        assertEquals(listOf("true", "false"), listOf(finished["res_cache"], finished["async_load"]))
        val resources = reports.single { it.first == "05304021" }.second
        assertEquals(listOf("true", "false"), listOf(resources["feature_resource_cache"], resources["feature_asyncload_enable"]))
    }

    /** Loads https://birch.example/shop/ (started as [startedUrl]) through a tracker and returns the five reports. */
    private fun reportPageLoad(builder: NimbusConfiguration.Builder, pageId: Int, startedUrl: String): List<Pair<String, Map<String, String>>> {
        val reports = java.util.Collections.synchronizedList(ArrayList<Pair<String, Map<String, String>>>())
        DefaultNimbus.initialize(
            builder.setReporter(object : StatReporter {
                override fun report(eventCode: String, extras: Map<String, String>) { reports += eventCode to extras }
            }, StatInfo.Builder().setAppName("app").build()).build()
        )
        val tracker = WebViewTracker(pageId)
        tracker.markLoadRequest()
        tracker.onLoadUrl("https://birch.example/shop/")
        tracker.onPageStarted(startedUrl)
        tracker.onProgressChanged(startedUrl, 100)
        tracker.report()
        waitFor { reports.size == 5 }
        return reports
    }
}
