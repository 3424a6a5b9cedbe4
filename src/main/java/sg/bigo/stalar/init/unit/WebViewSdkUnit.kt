/*
 * A stage 0 unit that sets up the WebView SDK manager and then the Nimbus SDK, only on platforms
 * PlatformUtils reports as supported.
 */
package sg.bigo.stalar.init.unit

import sg.bigo.common.PlatformUtils
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.component.webview.WebViewConfigProvider
import sg.bigo.stalar.component.webview.WebViewSdkManager
import sg.bigo.stalar.component.webview.nimbus.NimbusSDKInitManager

class WebViewSdkUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {


    override fun getStage(): Int {
        return 0
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun runInit() {
        // The WebView SDKs are only set up where the platform supports them
        if (PlatformUtils.isSupported(PlatformUtils.getPlatform())) {
            // Timing and both log lines sit inside the check, so an unsupported platform produces
            // no log output from this unit.
            val start = System.currentTimeMillis()
            logDebug("WebViewSDKUnit start init")

            // The WebView SDK is initialized with a fresh WebViewConfigProvider before the Nimbus
            // SDK.
            WebViewSdkManager.initSdk(WebViewConfigProvider())

            // init nimbus sdk
            NimbusSDKInitManager.init(appInfo.application)

            logDebug("WebViewSDKUnit init finish:${System.currentTimeMillis() - start}")
        }
    }

}
