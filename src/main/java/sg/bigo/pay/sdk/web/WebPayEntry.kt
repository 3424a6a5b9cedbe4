/*
 * Implements BigoPayApi for the web payment path: configure passes the debug flag to the web
 * cache, init opens the cashier desk, and resultCallback lets the host drive preloading. onResult
 * starts a merchant config preload. onDone queues an idle handler that builds the shared
 * PayWebView once the looper has no pending work. init debounces launches with a monotonic clock,
 * so a quick double call opens only one desk.
 */
package sg.bigo.pay.sdk.web

import android.app.Activity
import android.os.Looper
import android.os.MessageQueue
import android.os.SystemClock
import sg.bigo.pay.sdk.base.BigoPayApi
import sg.bigo.pay.sdk.base.ErrorListener
import sg.bigo.pay.sdk.base.InitPayParam
import sg.bigo.pay.sdk.base.PayCallback
import sg.bigo.pay.sdk.base.utils.SdkConfig
import sg.bigo.pay.sdk.web.preload.PreloadManager
import sg.bigo.pay.sdk.web.preload.WebCacheManager

class WebPayEntry : BigoPayApi {
    private var lastLaunchTime: Long = 0

    override val resultCallback: PayCallback
        get() = object : PayCallback {
            override fun onResult(merchantPreloadId: String, webErrorIgnored: Boolean) {
                preloadMerchant(merchantPreloadId, webErrorIgnored)
            }

            override fun onDone() {
                registerPreloadIdle()
            }
        }

    private fun registerPreloadIdle() {
        // Uses the calling thread's queue, so onDone must be called on a thread with a Looper,
        // normally the main one.
        Looper.myQueue().addIdleHandler(PreloadIdleHandler)
    }

    // Creates the shared web view once the main thread is idle.
    private object PreloadIdleHandler : MessageQueue.IdleHandler {
        override fun queueIdle(): Boolean {
            if (PayWebViewHolder.webView == null) {
                WebPerfTracker.startSession()
                PayWebViewHolder.webView = PayWebView(SdkConfig.context)
                WebPerfTracker.reportElapsed()
            }
            // Returning false removes the handler after one run; a later onDone adds it again, and
            // the null check stops a second web view being built.
            return false
        }
    }

    private fun preloadMerchant(merchantPreloadId: String, webErrorIgnored: Boolean) {
        PreloadManager.preloadConfig(webErrorIgnored, merchantPreloadId)
    }

    override fun configure(initPayParam: InitPayParam) {
        WebCacheManager.setDebug(initPayParam.isDebug)
    }

    override fun init(activity: Activity, chargeToken: String, payFlowResult: ErrorListener) {
        // Ignore repeated launches within 200 ms
        val now = SystemClock.elapsedRealtime()
        // elapsedRealtime is monotonic, so clock changes don't affect the window; a call 150 ms
        // after the last accepted one is dropped and does not move lastLaunchTime.
        if (now - lastLaunchTime < 200) return
        lastLaunchTime = now
        CashierDeskLauncher.launch(activity, chargeToken, payFlowResult)
    }
}
