/*
 * Values the app gives WebViewSdkManager.initSdk: debug mode, SDK config, reporting fields and
 * location.
 */
package sg.bigo.stalar.component.webview

interface WebViewHost {
    val latitude: Double
    val longitude: Double
    val isDebug: Boolean
    val countryCode: String?
    val sdkConfig: WebViewConfig?
    val mccMnc: String?
    val uid: String?
}
