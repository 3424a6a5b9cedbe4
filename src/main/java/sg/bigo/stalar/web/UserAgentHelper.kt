package sg.bigo.stalar.web

import android.webkit.WebSettings
import sg.bigo.common.AppContext
import sg.bigo.stalar.http.userAgent

/**
 * The WebView's own user agent followed by the app's, so pages can tell they run in the app.
 */
object UserAgentHelper {
    fun getUserAgent(): String = WebSettings.getDefaultUserAgent(AppContext.getContext()) + " " + userAgent
}
