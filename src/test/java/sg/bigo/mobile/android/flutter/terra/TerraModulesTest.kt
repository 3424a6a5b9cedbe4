package sg.bigo.mobile.android.flutter.terra

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import io.flutter.plugin.common.dartEnd
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import sg.bigo.mobile.android.flutter.terra.adapter.TerraReporter
import sg.bigo.stalar.LoopbackOnly
import java.util.concurrent.TimeUnit

/** The Terra modules that the app's start registers, called as "<module>/<method>" over the kyiv channel of its engine. */
@RunWith(RobolectricTestRunner::class)
class TerraModulesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    @Test
    fun kvStoreStatUserInfoAndFetch() {
        val dart = MethodChannel(dartEnd, "kyiv")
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
            override fun enterPage(pageName: String) { reported.add("page:$pageName") }
            override fun reportEventDefer(eventId: String, params: Map<String, String>) { reported.add("defer:$eventId$params") }
            override fun reportEventImmediately(eventId: String, params: Map<String, String>) { reported.add("now:$eventId$params") }
            override fun reportRegisterEvent(loginType: String) {}
            override fun reportLoginEvent(loginType: String) {}
            override fun setGeneralEventExtraInfo(extra: Map<String, String>, append: Boolean) {}
            override fun exitPage() { reported.add("exit") }
        })
        dart.invokeMethod("TerraStat/reportEventImmediately", mapOf("eventId" to "0101", "params" to mapOf("a" to "1")), result)
        dart.invokeMethod("TerraStat/reportEventDefer", mapOf("eventId" to "0102"), result)
        dart.invokeMethod("TerraStat/enterPage", mapOf("pageId" to "home"), result)
        dart.invokeMethod("TerraStat/exitPage", null, result)
        assertEquals(listOf("now:0101{a=1}", "defer:0102{}", "page:home", "exit"), reported)
        // A module's ValueHolder reply goes to Dart as its value.
        got.clear()
        dart.invokeMethod("TerraUserInfo/getUserInfo", null, result)
        assertEquals(listOf(mapOf("name" to "", "uid" to 0L, "isLogin" to false, "token" to "", "extra" to emptyMap<String, Any>())), got)
        // TerraHttp fetches through the client of the app's HTTP profile.
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("pong").addHeader("X-T", "1"))
        val replies = Replies()
        dart.invokeMethod("TerraHttp/fetch", mapOf("method" to "GET", "url" to server.url("/ping").toString()), replies)
        replies.first.await(5, TimeUnit.SECONDS)
        val reply = replies.got[0] as Map<*, *>
        assertEquals(200, reply["statusCode"])
        assertEquals("pong", String(reply["stream"] as ByteArray))
        assertEquals(listOf("1"), (reply["headers"] as Map<*, *>)["x-t"])
        assertEquals("/ping", server.takeRequest().path)
        server.shutdown()
    }
}
