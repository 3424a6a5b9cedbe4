/*
 * Front end of a page that picks a rendering engine per URL and rebuilds the underlying PageImpl
 * when the engine must change. It owns one NimbusRootView that is shared by every PageImpl it
 * creates. It also rewraps the page's web client so that a load error tears the current PageImpl
 * down and reloads the same URL on the WEB_NATIVE engine. Until the first loadUrl there is no
 * PageImpl, so the URL properties return null or an empty list.
 */
package sg.bigo.mobile.android.nimbus.core

import sg.bigo.mobile.android.nimbus.NimbusSettings
import sg.bigo.mobile.android.nimbus.engine.EngineRegistry
import sg.bigo.mobile.android.nimbus.engine.EngineType
import sg.bigo.mobile.android.nimbus.engine.EngineView

internal class PageDelegate(
    val pageConfig: PageConfig,
    private val nimbusConfig: NimbusSettings
) : NimbusPage {

    private val rootView = NimbusRootView(pageConfig.context)
    override val uniqueId: Int = UniqueIdGenerator.nextId()
    private lateinit var impl: PageImpl

    init {
        pageConfig.delegateId = uniqueId
        // The wrapper is stored back into pageConfig, so later createEngine calls see it in the
        // config; reinitialize runs before the original client gets the error.
        pageConfig.webClient = object : ForwardingWebClient(pageConfig.webClient) {
            override fun onReceivedError(errorCode: Int, desc: String, failingUrl: String) {
                this@PageDelegate.reinitialize()
                super.onReceivedError(errorCode, desc, failingUrl)
            }
        }
    }

    private fun reinitialize() {
        val currentUrl = url
        destroy()
        impl = newPageImpl(EngineType.WEB_NATIVE)
        impl.loadUrl(currentUrl!!.trim())
    }

    private fun isInitialized(): Boolean {
        return this::impl.isInitialized
    }

    private fun selectEngineType(url: String): EngineType {
        // Example: a URL containing "hippy" anywhere, even in its query string, selects
        // WEB_NATIVE; any other URL selects WEB_VIEW.
        return if (url.contains("hippy")) EngineType.WEB_NATIVE else EngineType.WEB_VIEW
    }

    override val originalUrl: String?
        get() = if (isInitialized()) {
                impl.originalUrl
            } else {
                null
            }

    override val url: String?
        get() = if (isInitialized()) {
                impl.url
            } else {
                null
            }

    override val urls: List<String>
        get() = if (isInitialized()) {
                impl.urls
            } else {
                emptyList()
            }

    private fun createEngine(type: EngineType): EngineView {
        return EngineRegistry.getEngine(type).createEngine(pageConfig)
    }

    private fun newPageImpl(engineType: EngineType): PageImpl {
        return PageImpl(
            pageConfig.context,
            pageConfig,
            uniqueId,
            createEngine(engineType),
            nimbusConfig,
            rootView
        )
    }

    fun destroy() {
        if (isInitialized()) {
            impl.destroy()
        }
    }

    fun loadUrl(url: String) {
        ensureEngine(url)
        impl.loadUrl(url);
    }

    private fun ensureEngine(url: String) {
        if (!isInitialized()) {
            impl = newPageImpl(selectEngineType(url))
        } else {
            val currentUrl = impl.url!!
            // The engine is rebuilt only when the type for the new URL differs from the current
            // one, so same-type navigations reuse the existing PageImpl.
            if (selectEngineType(currentUrl) != selectEngineType(url)) {
                impl.destroy()
                impl = newPageImpl(selectEngineType(url))
            }
        }
    }
}
