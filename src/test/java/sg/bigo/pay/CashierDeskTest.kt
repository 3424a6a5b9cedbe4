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

/** The web cashier opened through PaySdk: a charge token it can't use ends it unpaid (PayBridgesTest follows a usable one). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CashierDeskTest {
    private val server = MockWebServer().apply { start() }
    private val host = "127.0.0.1:${server.port}"
    private val results = ArrayList<String>()
    private val listener = object : ErrorListener {
        override fun onError(errorCode: Int, errorMsg: String, tips: String) { results.add("error $errorCode $errorMsg") }
        override fun onPayStatus(status: String) { results.add("message $status") }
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
    fun aTokenWithoutItsHostEndsTheCashierUnpaid() {
        val cashier = openCashier(mapOf("token" to "t1", "paymentFlowMode" to "H5_CASHIER", "redirectUrl" to "http://$host/cashier"))
        assertTrue(cashier.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cashier).resultCode)
        assertEquals(0, shadowOf(cashier).resultIntent.getIntExtra("result_status", -1))
        assertEquals(listOf("error 0 kongHost is null"), results)
    }
}
