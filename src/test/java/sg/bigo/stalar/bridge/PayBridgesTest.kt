package sg.bigo.stalar.bridge

import android.app.Activity
import android.app.Application
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sg.bigo.common.AppContext
import sg.bigo.pay.sdk.web.CashierDeskActivity
import sg.bigo.pay.sdk.web.CashierDeskLauncher
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.PayReq

/** The Flutter side's pay bridge opens the pay SDK's web cashier and hears its result. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayBridgesTest {
    @Test
    fun aPaymentOpensTheCashierForItsTokenAndRepliesWithItsResult() {
        AppContext.init(RuntimeEnvironment.getApplication())
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The cashier ignores a launch in its first 200 ms.
        SystemClock.sleep(200)
        val replies = ArrayList<Any?>()
        PayWebBridgeImpl().doPay(PayReq(null, "token-1"), object : HostCallback<DefaultRes> {
            override fun success(value: DefaultRes) {
                replies.add(value)
            }

            override fun onError(message: String?, code: Int) {
                replies.add("$code $message")
            }
        })
        val started = shadowOf(page).nextStartedActivity
        assertEquals(CashierDeskActivity::class.java.name, started.component!!.className)
        assertEquals("token-1", started.getStringExtra("charge_token"))
        CashierDeskLauncher.notifyResult(2, "paid", "")
        assertEquals(listOf(DefaultRes(2L, "paid")), replies)
    }
}
