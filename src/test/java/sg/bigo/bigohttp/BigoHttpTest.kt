package sg.bigo.bigohttp

import android.app.Application
import android.util.Pair
import java.io.IOException
import java.net.ServerSocket
import java.util.Base64
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sg.bigo.bigohttp.TestHttp.provider
import sg.bigo.bigohttp.TestHttp.server
import sg.bigo.bigohttp.TestHttp.tls
import sg.bigo.bigohttp.hostrewrite.HostRewriter
import sg.bigo.bigohttp.linkd.LinkdChannel
import sg.bigo.bigohttp.linkd.LinkdHookInterceptor
import sg.bigo.bigohttp.metrics.HostMapRegistry
import sg.bigo.sdk.exchangekey.ShadowSignUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BigoHttpTest {

    @Test
    fun signedRequestGetsANewTokenAndIsSentAgainAfter401() {
        val client = provider.downloadClient
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setBody("ok"))
        val body = RequestBody.create(MediaType.parse("text/plain"), "hello")
        val response = client.newCall(Request.Builder().url(server.url("/api/echo?x=1")).post(body).build()).execute()

        assertEquals("ok", response.body()!!.string())
        assertEquals("cookie-1", server.takeRequest().getHeader("bigo-cookie"))
        val retry = server.takeRequest()
        assertEquals("cookie-2", retry.getHeader("bigo-cookie"))
        assertEquals("auth-key", retry.getHeader("bigo-hash"))
        assertEquals("Stalar-Test", retry.getHeader("User-Agent"))
        val url = retry.requestUrl
        assertEquals("1", url.queryParameter("x"))
        assertEquals("device-1", url.queryParameter("deviceId"))
        assertEquals("Android", url.queryParameter("os"))
        assertEquals("103", url.queryParameter("lng"))
        // The signature covers "<cookie>.<path and query>.<body>" as it went out.
        val signed = "cookie-2." + retry.path + ".hello"
        assertEquals(String(Base64.getEncoder().encode(ShadowSignUtil.hmac(signed.toByteArray()))), retry.getHeader("bigo-signature"))
    }

    @Test
    fun hostsAreRewrittenToIpsAndFrontedThroughAnotherHost() {
        val client = provider.downloadClient
        HostRewriter.setHostMap(hashMapOf("rewrite.test" to "127.0.0.1:" + server.port))
        HostMapRegistry.setOverrideHosts(mapOf("front.test/" to Pair("localhost:" + tls.port, "front.test")))
        server.enqueue(MockResponse().setBody("ip"))
        tls.enqueue(MockResponse().setBody("fronted"))

        assertEquals("ip", client.newCall(Request.Builder().url("http://rewrite.test/r").build()).execute().body()!!.string())
        assertEquals("/r", server.takeRequest().path.substringBefore('?'))
        assertEquals("fronted", client.newCall(Request.Builder().url("https://front.test/f").build()).execute().body()!!.string())
        val fronted = tls.takeRequest()
        assertEquals("/f", fronted.path.substringBefore('?'))
        assertEquals("front.test", fronted.getHeader("Host"))
        assertTrue(TestHttp.events.any { it.startsWith("onHostRewritten[http://rewrite.test/r") })
        assertTrue(TestHttp.events.any { it.startsWith("onHostReplaced[https://localhost:" + tls.port + "/f") })
    }

    @Test
    fun failedHttpRequestIsRetriedOverHttpsOnTheConfiguredPort() {
        val closedPort = ServerSocket(0).use { it.localPort }
        tls.enqueue(MockResponse().setBody("secure"))
        val response = provider.longClient.newCall(Request.Builder().url("http://localhost:$closedPort/retry").build()).execute()

        assertEquals("secure", response.body()!!.string())
        assertEquals("https", response.request().url().scheme())
        assertEquals("/retry", tls.takeRequest().path)
    }

    @Test
    fun aRedirectServedOverLinkdIsFollowedWithTheRedirectedRequest() {
        provider
        val sent = ArrayList<String>()
        val linkd = object : LinkdChannel {
            override fun selectStrategy(url: String?) = 4
            override fun execute(request: Request, callback: Callback<Response>) {
                sent.add(request.url().encodedPath())
                val moved = request.url().encodedPath() == "/old"
                callback.onResult(Response.Builder().request(request).protocol(Protocol.HTTP_1_1).message("")
                    .code(if (moved) 302 else 200).header("Location", "/new")
                    .body(ResponseBody.create(null, if (moved) "" else "new")).build())
            }
        }
        val client = OkHttpClient.Builder().addInterceptor(LinkdHookInterceptor(linkd, false)).build()

        assertEquals("new", client.newCall(Request.Builder().url(server.url("/old")).build()).execute().body()!!.string())
        assertEquals(listOf("/old", "/new"), sent)
    }

    @Test
    fun knownRuntimeFailuresInsideTheCallBecomeIOExceptions() {
        val failures = listOf(SecurityException("Permission denied (missing INTERNET permission?)"),
            NullPointerException("Attempt to invoke virtual method 'java.net.Proxy\$Type java.net.Proxy.type()' on a null object reference"))
        for (failure in failures) {
            val client = provider.downloadClient.newBuilder().addNetworkInterceptor { throw failure }.build()
            try {
                client.newCall(Request.Builder().url(server.url("/fail")).build()).execute()
                fail("no exception for $failure")
            } catch (e: IOException) {
                assertEquals(failure.message, e.message)
            }
        }
    }
}
