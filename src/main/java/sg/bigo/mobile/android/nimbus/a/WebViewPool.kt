/*
 * Keeps a stack of up to three prebuilt WebViews and hands them out on demand. Creating or
 * destroying any activity schedules a refill on the idle queue, so the pool grows by at most one
 * view per lifecycle event. obtainWebView pops from the stack when it can, otherwise builds a
 * fresh view, and records which case happened in isFromCache. Each view is rebound to the caller's
 * context before it is returned.
 */
package sg.bigo.mobile.android.nimbus.a

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.webkit.WebView
import java.util.Stack
import sg.bigo.common.AppContext
import sg.bigo.mobile.android.nimbus.async.ActivityLifecycleAdapter
import sg.bigo.mobile.android.nimbus.utils.LogManager

/**
 * Desc: webView的空闲缓存池
 *
 */
class WebViewPool(val webViewCreator: WebViewCreator) {

    private val tag: String = "WebViewPreLoadPool"
    private val maxSize = 3
    private val pool = Stack<WebView>()
    var isFromCache: Boolean = false
        private set

    init {
        AppContext.registerCallbacks(object : ActivityLifecycleAdapter() {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                super.onActivityCreated(activity, savedInstanceState)
                scheduleRefill()
            }

            override fun onActivityDestroyed(activity: Activity) {
                super.onActivityDestroyed(activity)
                scheduleRefill()
            }
        })
    }

    /**
     * Adds a one-shot idle handler on the calling thread's looper; returning false removes it
     * after one run. For example, an empty pool needs three such events to reach maxSize, and a
     * fourth event adds nothing.
     */
    private fun scheduleRefill() {
        Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {

            override fun queueIdle(): Boolean {
                if (pool.size < maxSize) {
                    pool.push(webViewCreator.create())
                    LogManager.logger.debug(tag, "webKitPreload, current size: " + pool.size)
                }
                return false
            }
        })
    }

    fun obtainWebView(context: Context?): WebView {
        this.isFromCache = false

        var view: WebView
        if (pool.isEmpty()) {
            this.isFromCache = false
            LogManager.logger.debug(tag, "getWebView from new create")
            view = webViewCreator.create()
        } else {
            this.isFromCache = true
            LogManager.logger.debug(tag, "getWebView from cache pool")
            view = pool.pop()
        }

        // 更新Context至当前页面
        val webContext = view.context
        // Only views built on a MutableContextWrapper can be moved onto the requesting page's
        // context; any other view keeps the context it was created with.
        if (webContext is MutableContextWrapper) {
            webContext.baseContext = context
        }
        return view
    }
}
