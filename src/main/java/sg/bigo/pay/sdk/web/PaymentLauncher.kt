/*
 * Opens PaymentActivity for a result with the URL, optional local title and web-title flag as
 * extras. The outcome returns to the caller's onActivityResult under requestCode.
 */
package sg.bigo.pay.sdk.web

import android.app.Activity
import android.content.Intent

/**
 * 启动支付页面
 */
object PaymentLauncher {

    @JvmStatic
    fun start(context: Activity, url: String, requestCode: Int, localTitle: String? = null, enableWebTitle: Boolean = true) {
        val intent = Intent(context, PaymentActivity::class.java)
        intent.putExtra("extra_url", url)
        intent.putExtra("extra_local_title", localTitle)
        intent.putExtra("extra_enable_web_title", enableWebTitle)
        context.startActivityForResult(intent, requestCode)
    }
}
