package sg.bigo.pay

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sg.bigo.pay.sdk.base.HostRouter
import sg.bigo.pay.sdk.base.StatsReporter
import sg.bigo.pay.sdk.base.utils.HostPair
import sg.bigo.pay.sdk.base.utils.SdkConfig
import sg.bigo.pay.sdk.base.utils.SpUtil
import sg.bigo.pay.sdk.web.WebReporter
import sg.bigo.pay.sdk.web.WebUrlHelper
import sg.bigo.pay.sdk.web.advice.AdviceData
import sg.bigo.pay.sdk.web.advice.AdviceManager
import sg.bigo.pay.sdk.web.preload.HostConfig
import sg.bigo.pay.sdk.web.preload.PreloadRequestHelper
import sg.bigo.stalar.useHttpsTrustedByTheJvm

/** The pay SDK's https calls (ping, advice, preload config) against a loopback server the JVM trusts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PayWebTest {
    companion object {
        val server = MockWebServer()
        private val started by lazy {
            val cert = HeldCertificate.Builder().rsa2048().addSubjectAlternativeName("localhost").build()
            server.useHttpsTrustedByTheJvm(cert)
            server.start()
        }
    }

    private val host get() = "localhost:${server.port}"

    private fun setUp() {
        started
        SdkConfig.context = RuntimeEnvironment.getApplication()
        SdkConfig.backHost = host
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(check())
    }

    @Test
    fun pingedHostIsChosenAndFailuresTurnToProxy() {
        setUp()
        server.enqueue(MockResponse().setResponseCode(404))
        // No host known yet: the default host is pinged and the page keeps its own front host.
        assertEquals(HostPair("https://front.localhost/c", host), WebUrlHelper.resolveUrl("https://front.localhost/c"))
        assertEquals("/bigo_pay_ping", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        waitFor { SpUtil.getLong(WebUrlHelper.getSuccessKey(host)) > 0 }
        Thread.sleep(5)
        SdkConfig.hosts = arrayListOf(HostPair("pay.localhost", "other.localhost"), HostPair("pay.localhost", host))
        // The answered host is now the cached pair, and its front host replaces the page's.
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals(HostPair("https://pay.localhost/c", host), WebUrlHelper.resolveUrl("https://front.localhost/c"))
        assertEquals("/bigo_pay_ping", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        // The failure and the cleared success time are written one after the other off the test thread.
        waitFor {
            WebUrlHelper.getFailCount() == 1 && SpUtil.getLong(WebUrlHelper.getFailKey(host)) > 0 &&
                SpUtil.getLong(WebUrlHelper.getSuccessKey(host)) == 0L
        }
        // Past consecutiveFailNumber failures (strategy 0, one host not blacklisted) the router goes through the proxy.
        val router = HostRouter("web_")
        router.recordFailCount(SdkConfig.consecutiveFailNumber)
        assertTrue(!router.shouldUseProxy())
        router.recordFailCount(SdkConfig.consecutiveFailNumber + 1)
        // A count only counts once its time is strictly in the past.
        Thread.sleep(5)
        assertTrue(router.shouldUseProxy())
    }

    @Test
    fun adviceIsFetchedForTheLanguageAndCached() {
        setUp()
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"adviceList":[{"id":3,"adviceDesc":"slow"}]}}"""))
        assertEquals(null, AdviceManager.getCashierAdviceCache("zh", true))
        assertEquals("/bigopay-checkout-access/v1/getCashierAdvice?lang=cn", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        waitFor { AdviceManager.getCashierAdviceCache("zh") == listOf(AdviceData(3, "slow")) }
        assertEquals(null, AdviceManager.getCashierAdviceCache("en"))
    }

    @Test
    fun preloadConfigIsParsedAndAFailedCodeReportsFailure() {
        setUp()
        server.enqueue(MockResponse().setBody(
            """{"code":200,"data":[{"host":"h.localhost","versionCode":7,"pages":[{"url":"u","resoureCdn":"cdn","whiteListHost":["w"]}]}]}"""))
        server.enqueue(MockResponse().setBody("""{"code":500,"message":"busy"}"""))
        val results = ArrayList<Any>()
        val done = CountDownLatch(2)
        val helper = PreloadRequestHelper()
        val onOk = { l: List<HostConfig> -> results.add(l); done.countDown() }
        val onFail = { m: String -> results.add(m); done.countDown() }
        helper.requestPreloadConfig(host, "m1", onOk, onFail)
        assertEquals("/checkout-preload/getPreloadConfig?merchantPreloadId=m1", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        helper.requestPreloadConfig(host, "m2", onOk, onFail)
        assertTrue(done.await(5, TimeUnit.SECONDS))
        val configs = results.filterIsInstance<List<*>>().single()
        assertEquals("h.localhost", (configs.single() as HostConfig).host)
        assertEquals(7, (configs.single() as HostConfig).versionCode)
        assertEquals("cdn", (configs.single() as HostConfig).pages!!.single().resourecdn)
        assertTrue(results.contains("code: 500, message: busy"))
    }

    @Test
    fun payActionGoesToTheReporterUnderThePayEvent() {
        val seen = ArrayList<Pair<String, Map<String, String>>>()
        SdkConfig.reporter = object : StatsReporter {
            override fun onEvent(evId: String, params: Map<String, String>) { seen.add(evId to params) }
        }
        SdkConfig.paymentFlowMode = "H5_CASHIER"
        WebReporter.reportPayAction("108", dialogStatus = "1")
        val (id, params) = seen.single()
        assertEquals("07030015", id)
        assertEquals(listOf("108", "1", "1"), listOf(params["action"], params["payment_flow"], params["cancel_payment_result"]))
        assertTrue(!params.containsKey("pay_result"))
    }
}
