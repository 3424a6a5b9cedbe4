package sg.bigo.mobile.android.flutter.terra

import android.app.Application
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.LoopbackMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sg.bigo.common.AppContext
import sg.bigo.kyiv.KyivPlugin
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import sg.bigo.mobile.android.flutter.terra.adapter.TerraHttpProfile
import sg.bigo.mobile.android.flutter.terra.adapter.TerraReporter
import sg.bigo.mobile.android.flutter.terra.module.TerraHttpModule
import sg.bigo.mobile.android.flutter.terra.module.TerraHttpModuleDelegate
import sg.bigo.terra_http_impl.TerraHttpPlugin
import java.util.concurrent.TimeUnit
import sg.bigo.mobile.android.flutter.terra.module.TerraStatModule
import sg.bigo.mobile.android.flutter.terra.module.TerraStatModuleDelegate
import sg.bigo.mobile.android.flutter.terra.module.TerraKVStoreModule
import sg.bigo.mobile.android.flutter.terra.module.TerraKVStoreModuleDelegate

/** The TerraKVStore, TerraStat and TerraHttp modules, called as "<module>/<method>" over the kyiv channel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TerraModulesTest {
    @Test
    fun valuesAreStoredPerGroupAndDoublesKeepTheirBits() {
        AppContext.init(RuntimeEnvironment.getApplication())
        TerraKVStoreModuleDelegate(TerraKVStoreModule()).register()
        val loop = LoopbackMessenger()
        KyivPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(loop.platform))
        val dart = MethodChannel(loop.dart, "kyiv")
        val result = Replies()
        val got = result.got
        fun call(method: String, vararg args: Pair<String, Any?>) = dart.invokeMethod("TerraKVStore/$method", mapOf(*args), result)
        call("putInt", "name" to "user", "key" to "n", "value" to 5)
        call("putDouble", "name" to "user", "key" to "d", "value" to 0.1)
        call("putString", "name" to "other", "key" to "n", "value" to "x")
        got.clear()
        call("getInt", "name" to "user", "key" to "n")
        call("getDouble", "name" to "user", "key" to "d")
        call("getString", "name" to "other", "key" to "n")
        call("contains", "name" to "user", "key" to "d")
        call("remove", "name" to "user", "key" to "d")
        call("contains", "name" to "user", "key" to "d")
        call("clear", "name" to "other")
        call("getString", "name" to "other", "key" to "n")
        call("getBool", "name" to "", "key" to "n")
        call("nothing")
        assertEquals(listOf(5, 0.1, "x", true, null, false, null, null, null, "notImplemented"), got)
        assertEquals(5, RuntimeEnvironment.getApplication().getSharedPreferences("terra.user", 0).getInt("n", 0))
        // A reporter registered with TerraRegistry serves TerraStat in place of the stats SDK one.
        val reported = ArrayList<String>()
        TerraRegistry.registerModule(TerraReporter::class.java, object : TerraReporter {
            override fun onError(error: String) { reported.add("page:$error") }
            override fun onErrorWithParams(error: String, params: Map<String, String>) { reported.add("defer:$error$params") }
            override fun onEvent(event: String, params: Map<String, String>) { reported.add("now:$event$params") }
            override fun onPageStart(page: String) {}
            override fun onPageEnd(page: String) {}
            override fun reportBatch(batchInfo: Map<String, String>, zip: Boolean) {}
            override fun flush() { reported.add("exit") }
        })
        TerraStatModuleDelegate(TerraStatModule()).register()
        dart.invokeMethod("TerraStat/reportEventImmediately", mapOf("eventId" to "0101", "params" to mapOf("a" to "1")), result)
        dart.invokeMethod("TerraStat/reportEventDefer", mapOf("eventId" to "0102"), result)
        dart.invokeMethod("TerraStat/enterPage", mapOf("pageId" to "home"), result)
        dart.invokeMethod("TerraStat/exitPage", null, result)
        assertEquals(listOf("now:0101{a=1}", "defer:0102{}", "page:home", "exit"), reported)
    }

    @Test
    fun fetchGoesThroughTheHttpPluginsClient() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("pong").addHeader("X-T", "1"))
        ProfileRegistry.register(TerraHttpModule::class.java, object : TerraHttpProfile {
            override val client = OkHttpClient()
            override fun getCookies() = emptyMap<String, OkHttpClient>()
        })
        val loop = LoopbackMessenger()
        KyivPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(loop.platform))
        TerraHttpPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(loop.platform))
        TerraHttpModuleDelegate(TerraHttpModule(ProfileRegistry.getProfile(TerraHttpModule::class.java)!!)).register()
        val replies = Replies()
        MethodChannel(loop.dart, "kyiv").invokeMethod("TerraHttp/fetch", mapOf("method" to "GET", "url" to server.url("/ping").toString()), replies)
        replies.first.await(5, TimeUnit.SECONDS)
        val reply = replies.got[0] as Map<*, *>
        assertEquals(200, reply["statusCode"])
        assertEquals("pong", String(reply["stream"] as ByteArray))
        assertEquals(listOf("1"), (reply["headers"] as Map<*, *>)["x-t"])
        assertEquals("/ping", server.takeRequest().path)
        server.shutdown()
    }
}
