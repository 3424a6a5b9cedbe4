package sg.bigo.pay

import android.app.Activity
import android.net.ConnectivityManager
import android.os.SystemClock
import android.util.Base64
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.pay.sdk.PaySdk
import sg.bigo.pay.sdk.base.ErrorListener
import sg.bigo.pay.sdk.base.PayType
import sg.bigo.pay.sdk.web.CashierDeskActivity

/** The web cashier: the merchant's charge token opens the cashier page; its close url returns the pay status. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CashierDeskTest {
    private val server = MockWebServer().apply { start() }
    private val host = "127.0.0.1:${server.port}"
    private val results = ArrayList<String>()
    private val listener = object : ErrorListener {
        override fun onError(errorCode: Int, errorMsg: String, tips: String) { results.add("error $errorCode $errorMsg") }
        override fun onMessage(message: String) { results.add("message $message") }
    }

    @After
    fun tearDown() = server.shutdown()

    private fun b64(json: Map<String, String>) = Base64.encodeToString(JSONObject(json).toString().toByteArray(), Base64.NO_WRAP)

    /** Launches the cashier the way a merchant does, through PaySdk's web payment. */
    private fun openCashier(token: Map<String, String>): CashierDeskActivity {
        // No network for the pay stats: nothing goes to their collector.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val merchant = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The entry drops launches within 200 ms of the last one (of the clock's start at first).
        SystemClock.sleep(200)
        PaySdk.createPayment(PayType.WEB, merchant, false).init(merchant, b64(mapOf("token" to b64(token), "signature" to "")), listener)
        return Robolectric.buildActivity(CashierDeskActivity::class.java, shadowOf(merchant).nextStartedActivity).setup().get()
    }

    @Test
    fun cashierLoadsTheTokenPageAndReturnsThePaidStatus() {
        val cashier = openCashier(mapOf("kongHost" to host, "token" to "t1", "paymentFlowMode" to "H5_CASHIER",
            "redirectUrl" to "http://$host/cashier?a=1"))
        val loaded = shadowOf(cashier.webView).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith("http://$host/cashier?a=1&"))
        assertTrue(loaded, listOf("kongHost=$host", "token=t1", "paymentFlowMode=H5_CASHIER", "preload=0").all { loaded.contains(it) })

        // The page's close url ends the cashier with the paid status, told to the merchant once.
        assertTrue(shadowOf(cashier.webView).webViewClient.shouldOverrideUrlLoading(cashier.webView,
            "https://h5-static.cashier.example/closeweb?status=SUCCESS"))
        assertTrue(cashier.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(cashier).resultCode)
        assertEquals(2, shadowOf(cashier).resultIntent.getIntExtra("result_status", -1))
        assertEquals(listOf("message 2"), results)
    }

    @Test
    fun aTokenWithoutItsHostEndsTheCashierUnpaid() {
        val cashier = openCashier(mapOf("token" to "t1", "paymentFlowMode" to "H5_CASHIER", "redirectUrl" to "http://$host/cashier"))
        assertTrue(cashier.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cashier).resultCode)
        assertEquals(0, shadowOf(cashier).resultIntent.getIntExtra("result_status", -1))
        assertEquals(listOf("error 0 kongHost is null"), results)
    }
}
