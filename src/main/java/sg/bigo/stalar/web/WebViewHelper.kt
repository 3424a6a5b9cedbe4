/*
 * Wraps a bridge-enabled WebView for an activity: it installs the native handlers that page
 * scripts can call, and it pushes values into the page by evaluating window.stalar calls. Handlers
 * that change native UI get the StateListener, and the other handlers get the activity or nothing.
 * Every call is skipped when the WebView is null.
 */
package sg.bigo.stalar.web

import android.webkit.ValueCallback
import androidx.fragment.app.FragmentActivity
import sg.bigo.common.MainThreadUtils
import sg.bigo.core.task.AppExecutors
import sg.bigo.core.task.TaskType
import sg.bigo.sdk.blivestat.device.SessionUtils
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.web.jsnative.CloseWebViewMethod
import sg.bigo.stalar.web.jsnative.DeviceInfoMethod
import sg.bigo.stalar.web.jsnative.EcommerceInfoMethod
import sg.bigo.stalar.web.jsnative.LoginInAppMethod
import sg.bigo.stalar.web.jsnative.LoginInfoMethod
import sg.bigo.stalar.web.jsnative.NetworkInfoMethod
import sg.bigo.stalar.web.jsnative.OpenWebViewMethod
import sg.bigo.stalar.web.jsnative.RefreshShopCartMethod
import sg.bigo.stalar.web.jsnative.SessionIdMethod
import sg.bigo.stalar.web.jsnative.ShareMethod
import sg.bigo.stalar.web.jsnative.ShowToastMethod
import sg.bigo.stalar.web.jsnative.TitleShareButtonMethod
import sg.bigo.stalar.web.jsnative.UpdateNavigationStatusMethod
import sg.bigo.web.jsbridge.core.BaseBridgeWebView

/**
 * some wrapper methods for webview usages
 */
class WebViewHelper(private val activity: FragmentActivity, private val webView: BaseBridgeWebView?) {
    /**
     * Two handlers get the listener, and through it they are the ones able to change share-button
     * and navigation-bar visibility.
     */
    private fun addJsHandlers(jsCallback: StateListener) {
        webView?.apply {
            addJsHandler(ShowToastMethod(activity))

            addJsHandler(RefreshShopCartMethod())
            addJsHandler(LoginInfoMethod())
            addJsHandler(EcommerceInfoMethod())
            addJsHandler(TitleShareButtonMethod(jsCallback))
            addJsHandler(DeviceInfoMethod())
            addJsHandler(NetworkInfoMethod())
            addJsHandler(LoginInAppMethod(activity))
            addJsHandler(OpenWebViewMethod(activity))
            addJsHandler(CloseWebViewMethod(activity))
            addJsHandler(ShareMethod(activity))
            addJsHandler(SessionIdMethod())
            addJsHandler(UpdateNavigationStatusMethod(jsCallback))
        }
    }

    fun registerBridges(jsCallback: StateListener) {
        addJsHandlers(jsCallback)
    }


    private fun evaluateScript(script: String) {
        SLog.debug(TAG, "evaluateJavascript script:$script")
        webView?.evaluateJavascript(script, EvaluateCallback)
    }

    private fun callStalarMethod(method: String, params: String) {
        SLog.debug(TAG, "nativeCallStalarMethod method:$method param:$params")
        // Produces a call such as window.stalar.setSessionId("abc"), with the value quoted as a
        // single string argument.
        val script = "window.stalar.$method(\"$params\")"
        evaluateScript(script)
    }

    /**
     * send session id to h5
     */
    fun syncSessionId() {
        // An IO task schedules a read 300 ms later on the main thread; if the id is still empty
        // then, it is read once more in a further main-thread post and sent as an empty string if
        // still missing.
        AppExecutors.get().execute(TaskType.IO, Runnable {
            MainThreadUtils.postDelayed(300, Runnable {
                val sessionId = SessionUtils.getSessionId()

                if (sessionId.isNullOrEmpty()) {
                    MainThreadUtils.post(Runnable {
                        callStalarMethod("setSessionId", SessionUtils.getSessionId().orEmpty())
                    })

                } else {
                    callStalarMethod("setSessionId", sessionId)
                }

            })
        })
    }


    /**
     * Only logs the value the script returns; nothing depends on it.
     */
    private object EvaluateCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
            SLog.debug(TAG, "evaluateJavascript callback:$value")
        }
    }

    companion object {
        private const val TAG = "WebViewHelper"


    }
}
