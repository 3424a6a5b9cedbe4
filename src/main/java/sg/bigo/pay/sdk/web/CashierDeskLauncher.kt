/*
 * Passes a charge token to CashierDeskActivity and keeps one static error listener, which other
 * code reports into through notifyError or notifyPayStatus. launch must run before any
 * notification. Each launch replaces the stored listener, and whichever notification arrives first
 * uses it up.
 */
package sg.bigo.pay.sdk.web

import android.app.Activity
import android.content.Intent
import sg.bigo.pay.sdk.base.ErrorListener

class CashierDeskLauncher private constructor() {
    companion object {
        /**
         * Held statically, so it outlives the launching activity until a notification clears it; a
         * second launch before that silently replaces the first listener.
         */
        private var callback: ErrorListener? = null

        fun notifyError(code: Int, msg: String, info: String) {
            callCallback(code, msg, info)
        }

        fun notifyPayStatus(status: String) {
            callCallback(status)
        }

        /**
         * The first notification clears the slot, so later errors or statuses for the same launch
         * are dropped.
         */
        private fun callCallback(code: Int, msg: String, info: String) {
            if (callback != null) {
                callback?.onError(code, msg, info)
                callback = null
            }
        }

        private fun callCallback(status: String) {
            if (callback != null) {
                callback?.onPayStatus(status)
                callback = null
            }
        }

        fun launch(activity: Activity, chargeToken: String, callback: ErrorListener) {
            Companion.callback = callback
            val intent = Intent(activity, CashierDeskActivity::class.java)
            intent.putExtra("charge_token", chargeToken)
            activity.startActivity(intent)
        }
    }
}
