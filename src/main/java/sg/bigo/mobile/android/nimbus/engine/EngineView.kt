package sg.bigo.mobile.android.nimbus.engine

import sg.bigo.mobile.android.nimbus.core.ContentHost
import sg.bigo.mobile.android.nimbus.core.PageConfig
import sg.bigo.mobile.android.nimbus.jsbridge.BridgeController

/**
 * One page engine (a WebView or a native renderer) as PageImpl drives it.
 */
internal interface EngineView {
    val originalUrl: String?
    val url: String?

    fun bindJsBridge(controller: BridgeController?)
    fun attachContainer(host: ContentHost)
    fun detachContainer(host: ContentHost)
    fun loadUrl(url: String)
    fun loadUrlWithHeaders(url: String, headers: Map<String, String>)
    fun onAttachedToWindow()
    fun onDetachedFromWindow()
    fun release()

    /** Makes an engine of one type for a page. */
    fun interface Factory {
        fun createEngine(config: PageConfig): EngineView
    }
}
