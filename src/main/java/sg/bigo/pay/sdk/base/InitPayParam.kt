package sg.bigo.pay.sdk.base

import android.app.Activity

/**
 * Settings passed to BigoPayApi.configure; appSecret may be set later.
 */
data class InitPayParam(
    // the host application's context
    val context: Activity,
    // whether the sdk runs in debug mode or not
    val isDebug: Boolean,
    // the application secret, optional
    var appSecret: String? = null)
