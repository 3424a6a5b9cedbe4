// Stand-in for the pay SDK's OPPO pay entry (not in the tree; the billing service is
// not rebuilt). No purchase succeeds: init reports the payment as failed (4, the cashier's FAIL).
package sg.bigo.pay.sdk.oppo

import android.app.Activity
import sg.bigo.pay.sdk.base.BigoPayApi
import sg.bigo.pay.sdk.base.ErrorListener
import sg.bigo.pay.sdk.base.InitPayParam
import sg.bigo.pay.sdk.base.PayCallback

class BigoPayOppo : BigoPayApi {
    override val resultCallback: PayCallback = object : PayCallback {
        override fun onDone() {}
        override fun onResult(orderNo: String, isSuccess: Boolean) {}
    }

    override fun init(activity: Activity, token: String, errorListener: ErrorListener) {
        errorListener.onError(4, "billing unavailable", "")
    }

    override fun configure(param: InitPayParam) {}
}
