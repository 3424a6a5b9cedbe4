package sg.bigo.stalar.component.config

import android.app.Application
import app.settings.SettingsManager
import app.settings.data.SettingsData
import app.settings.fetch.SettingsFetcherBuilder
import app.settings.fetch.SettingsRequest
import app.settings.model.SettingsParser
import app.settings.sdk.core.storage.exposure.ExposedManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    private fun reply(vararg entries: String) = MockResponse().setBody(
        """{"code":200,"data":{"configList":[${entries.joinToString(",")}]}}"""
    )

    @Test
    fun fetchedIncrementsReachMySettingsTheListenerAndTheAbFlags() {
        val app: Application = RuntimeEnvironment.getApplication()
        server.enqueue(reply(
            """{"key":"key_login_rules","value":"2","status":1,"from":1,"abflag":"login_b"}""",
            """{"key":"key_tech_external_image","value":"true","status":1}""",
            """{"key":"key_biz_app_update","value":"off","status":0}"""
        ))
        server.enqueue(reply("""{"key":"key_biz_app_update","value":"v2","status":1}"""))
        val request = SettingsRequest()
        // The config url points at the loopback server.
        request.url = server.url("/abconfig/config/getIncrementConfigs").toString()
        val builder = SettingsFetcherBuilder()
        builder.setContext(app)
        builder.setRequest(request)
        builder.setIntervalMillis(60_000)
        // Stands in for SettingsLoader's decoder, which POSTs through the app's HTTP service.
        builder.setDecoder(SettingsParser { url ->
            SettingsManager.parseConfig(OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.string())
        })
        builder.setExecutor { it.run() }
        SettingsManager.setConfigProvider(builder.build())
        val seen = ArrayList<SettingsData>()
        SettingsManager.addListener({ seen.add(it) }, false)

        assertEquals(-1L, MySettings.keyLoginType)
        SettingsManager.refreshAsync(true)
        assertEquals("/abconfig/config/getIncrementConfigs", server.takeRequest().path)
        assertEquals(2L, MySettings.keyLoginType)
        assertTrue(MySettings.externalImageConfig)
        assertEquals("", MySettings.appUpdateConfig) // status 0 is not a setting
        assertEquals(listOf("login_b"), ExposedManager.getInstance(app).abFlags)

        SettingsManager.refreshAsync(true)
        assertEquals("v2", MySettings.appUpdateConfig)
        assertEquals("2", MySettings["key_login_rules"])
        // Listeners get the whole cache: the second increment plus the first.
        assertEquals("2", seen[1].json.getString("key_login_rules"))
        assertFalse(MySettings.contains("no_such_key"))

        // A sync whose listener throws leaves the manager free to sync again.
        var calls = 0
        SettingsManager.addListener({ check(++calls > 1) }, false)
        server.enqueue(reply("""{"key":"key_biz_app_update","value":"v3","status":1}"""))
        server.enqueue(reply("""{"key":"key_biz_app_update","value":"v4","status":1}"""))
        assertTrue(runCatching { SettingsManager.refreshAsync(true) }.isFailure)
        SettingsManager.refreshAsync(true)
        assertEquals("v4", MySettings.appUpdateConfig)
    }
}
