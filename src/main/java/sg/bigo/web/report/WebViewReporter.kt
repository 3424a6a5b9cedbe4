package sg.bigo.web.report

import android.graphics.Bitmap
import android.os.SystemClock
import android.webkit.WebView
import app.log.Logger
import java.util.WeakHashMap

/** Logs each web view's page loads with their durations and errors. */
class WebViewReporter {
    private val startTimes = WeakHashMap<WebView, Long>()

    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (view != null) synchronized(startTimes) { startTimes[view] = SystemClock.elapsedRealtime() }
        Logger.info(TAG, "page started: $url")
    }

    fun onPageFinished(view: WebView?, url: String?) {
        val start = if (view == null) null else synchronized(startTimes) { startTimes.remove(view) }
        Logger.info(TAG, "page finished: $url" + (start?.let { " in ${SystemClock.elapsedRealtime() - it} ms" } ?: ""))
    }

    fun onShouldOverrideUrl(view: WebView?, url: String?) {
        Logger.info(TAG, "override url: $url")
    }

    fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        Logger.error(TAG, "page error $errorCode ($description): $failingUrl")
    }

    companion object {
        private const val TAG = "WebViewReporter"

        @JvmField
        val INSTANCE = WebViewReporter()

        fun onDetached(view: WebView) {
            synchronized(INSTANCE.startTimes) { INSTANCE.startTimes.remove(view) }
        }
    }
}
