/*
 * Logs each event from the DomainWhitelist listener with its URL and method;
 * WebViewSdkManager.initSdk registers it.
 */
package sg.bigo.stalar.component.webview

import sg.bigo.stalar.util.SLog
import sg.bigo.web.callback.DomainWhitelist

object JsAccessDenyListener : DomainWhitelist.Listener {
    override fun onEvent(url: String?, method: String?) {
        SLog.logRaw("DDAI_WebViewSDKManager", "onJSAccessDeny,url: $url,method: $method")
    }
}
