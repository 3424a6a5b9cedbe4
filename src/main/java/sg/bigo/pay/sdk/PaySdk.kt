/*
 * Public entry point that builds a payment implementation for a PayType. It fills the shared
 * SdkConfig state, configures the payment and then starts the stats layer. SdkConfig must be
 * filled first, because configure, StatManager.init and ActivityLifecycleTracker read the context
 * and app from it.
 */
package sg.bigo.pay.sdk

import android.app.Activity
import android.util.Log
import sg.bigo.bigohttp.util.AppContext
import sg.bigo.pay.sdk.base.BigoPayApi
import sg.bigo.pay.sdk.base.InitPayParam
import sg.bigo.pay.sdk.base.Logger
import sg.bigo.pay.sdk.base.PayType
import sg.bigo.pay.sdk.base.utils.LogUtil
import sg.bigo.pay.sdk.base.utils.SdkConfig
import sg.bigo.pay.sdk.google.GoogleBilling
import sg.bigo.pay.sdk.oppo.BigoPayOppo
import sg.bigo.pay.sdk.web.WebPayEntry

object PaySdk {
    @JvmStatic
    fun createPayment(type: PayType, activity: Activity, isDebug: Boolean): BigoPayApi {
        // Wraps the activity and the debug flag into an InitPayParam and hands them to the main
        // overload.
        return createPayment(type, InitPayParam(activity, isDebug))
    }

    @JvmStatic
    fun createPayment(type: PayType, param: InitPayParam): BigoPayApi {
        // Every branch assigns sdkEnabled; only GOOGLE sets it to true, which turns on the
        // secondary pay stat manager.
        val sdkEnabled: Boolean
        val payment: BigoPayApi = when (type) {
            PayType.OPPO -> {
                sdkEnabled = false
                BigoPayOppo()
            }

            PayType.GOOGLE -> {
                sdkEnabled = true
                GoogleBilling()
            }

            PayType.WEB -> {
                sdkEnabled = false
                WebPayEntry()
            }
        }
        // Debug builds log at VERBOSE, all others at INFO.
        LogUtil.setLevel(if (param.isDebug) Log.VERBOSE else Log.INFO)
        SdkConfig.sdkVersion = "2.5.2"
        SdkConfig.context = param.context.applicationContext
        SdkConfig.app = param.context.application
        SdkConfig.debugEnabled = param.isDebug
        // Passes a new InitPayParam holding the same context and debug flag, not the caller's
        // object.
        payment.configure(InitPayParam(param.context, param.isDebug))
        // A repeat call sets SdkConfig.sdkEnabled again for the new type, but the stat client and
        // the lifecycle callbacks are not created a second time.
        initSdk(sdkEnabled)
        return payment
    }

    @JvmStatic
    fun setLanguage(lang: String) {
        SdkConfig.language = lang
    }

    fun setLogger(logger: Logger) {
        LogUtil.setLogger(logger)
    }

    /**
     * Errors are logged and not thrown, so createPayment still returns the payment when stats
     * setup fails.
     */
    private fun initSdk(sdkEnabled: Boolean) {
        try {
            SdkConfig.sdkEnabled = sdkEnabled
            AppContext.setContext(SdkConfig.context)
            // config my own stat
            StatManager.init()
            ActivityLifecycleTracker.register()
            SdkConfig.reporter = EventReporter()
            if (SdkConfig.sdkEnabled) {
                sg.bigo.pay.sdk.stat.StatManager.init()
            }
        } catch (e: Exception) {
            LogUtil.error("config stat error: $e")
        }
    }
}
