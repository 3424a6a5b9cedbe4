/*
 * Entry contract: init with an activity, token and error listener; configure; and expose a result
 * callback.
 */
package sg.bigo.pay.sdk.base

import android.app.Activity

interface BigoPayApi {
    val resultCallback: PayCallback
    fun init(
        activity: Activity,
        token: String,
        errorListener: ErrorListener
    )

    fun configure(param: InitPayParam)
}
