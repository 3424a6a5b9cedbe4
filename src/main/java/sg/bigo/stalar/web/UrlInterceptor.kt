package sg.bigo.stalar.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.gson.Gson
import sg.bigo.stalar.component.config.MySettings

/**
 * Urls whose scheme the cloud setting's openList names are handed to the app that handles them;
 * every other url, and any url no app handles, loads in the WebView.
 */
class UrlInterceptor(private val activity: Activity) {
    private val config: WebviewSupportConfig by lazy {
        try {
            Gson().fromJson(MySettings.webviewSupportConfig, WebviewSupportConfig::class.java)
        } catch (e: Exception) {
            null
        } ?: WebviewSupportConfig()
    }

    fun shouldIntercept(url: String?): Boolean {
        val scheme = Uri.parse(url ?: return false).scheme ?: return false
        if (scheme in config.loadList || scheme !in config.openList) return false
        return try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (e: Exception) {
            false
        }
    }
}
