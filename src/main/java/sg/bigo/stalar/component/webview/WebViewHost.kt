package sg.bigo.stalar.component.webview

interface WebViewHost {
    val latitude: Double
    val longitude: Double
    val isDebug: Boolean
    val channel: String?
    val sdkConfig: WebViewSDKConfig?
    val mccMnc: String?
    val uid: String?
}
