package sg.bigo.stalar.bridge

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Replies
import io.flutter.plugin.common.dartEnd
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sg.bigo.pay.sdk.StatManager
import sg.bigo.pay.sdk.web.CashierDeskActivity
import sg.bigo.pay.sdk.web.PayWebViewHolder
import sg.bigo.stalar.LoopbackOnly
import sg.bigo.stalar.MainActivity

/** The app as the manifest starts it: Dart's pay bridges reach the pay SDK that PaySdk sets up. */
@RunWith(RobolectricTestRunner::class)
class PayBridgesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    private fun b64(json: Map<String, String>) = Base64.encodeToString(JSONObject(json).toString().toByteArray(), Base64.NO_WRAP)

    @Test
    fun thePreloadBuildsTheWebViewAndAPaymentRepliesWithTheCashiersStatus() {
        val dart = MethodChannel(dartEnd, "terra_channel")
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val replies = Replies()
        dart.invokeMethod("pigeons://PayWebPreloadBridge/nativeOnlinePayPreload", hashMapOf("code" to 0), replies)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(PayWebViewHolder.webView)

        val server = MockWebServer().apply { start() }
        val host = "127.0.0.1:${server.port}"
        val page = b64(mapOf("kongHost" to host, "token" to "t1", "paymentFlowMode" to "H5_CASHIER", "redirectUrl" to "http://$host/cashier?a=1"))
        val charge = hashMapOf("token" to b64(mapOf("token" to page, "signature" to "")))
        // The entry drops launches within 200 ms of the last one (of the clock's start at first).
        SystemClock.sleep(200)
        dart.invokeMethod("pigeons://PayBridge/nativeDoPay", charge, replies)
        val cashier = Robolectric.buildActivity(CashierDeskActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // The cashier shows the token's page in the preloaded web view.
        assertSame(PayWebViewHolder.webView, cashier.webView)
        val loaded = shadowOf(cashier.webView).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith("http://$host/cashier?a=1&") && loaded.contains("token=t1"))
        assertNotNull(StatManager.getClient())

        // The page's close url with the fail status ends the payment; Dart hears the status.
        shadowOf(cashier.webView).webViewClient.shouldOverrideUrlLoading(cashier.webView, "https://h5-static.cashier.example/closeweb?status=FAIL")
        assertEquals(listOf(mapOf("resCode" to 0L, "errMsg" to null), mapOf("resCode" to 4L, "errMsg" to null)), replies.got)

        // A second payment whose third-party page the user leaves: Dart hears the cancel (1) as such.
        SystemClock.sleep(200)
        dart.invokeMethod("pigeons://PayBridge/nativeDoPay", charge, replies)
        val second = Robolectric.buildActivity(CashierDeskActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        shadowOf(second.webView).webViewClient.shouldOverrideUrlLoading(second.webView, "bigopay://aggregate_payment_3rd_party?url=http://$host/pay?b=1")
        shadowOf(second).receiveResult(shadowOf(second).nextStartedActivity, Activity.RESULT_CANCELED, null)
        assertEquals("error:1:", replies.got.last())
        server.shutdown()
    }
}
