/*
 * Binds one engine to a root view and a JS bridge for a single page. Construction registers native
 * methods and observables on the bridge, hands the bridge and this container to the engine, and
 * subscribes to the root view's attach changes; destroy undoes those steps. Each load goes through
 * the settings' URL rewriter, and every rewritten URL is appended to urls. url and originalUrl are
 * read from the engine.
 */
package sg.bigo.mobile.android.nimbus.core

import android.content.Context
import android.view.View
import sg.bigo.mobile.android.nimbus.NimbusSettings
import sg.bigo.mobile.android.nimbus.engine.EngineView
import sg.bigo.mobile.android.nimbus.jsbridge.JSBridgeControllerImpl

internal class PageImpl(
    context: Context,
    val config: PageConfig,
    override val uniqueId: Int,
    private val engine: EngineView,
    private val nimbusConfig: NimbusSettings,
    private val rootView: NimbusRootView = NimbusRootView(context),
) : NimbusPage, ContentHost, BooleanCallback {

    override val urls = mutableListOf<String>()

    private val bridgeController = JSBridgeControllerImpl(this, nimbusConfig)

    init {
        // Page-level native methods and observables are registered before the global ones from
        // settings.
        for (jsBridgeHandler in (config.nativeMethods + nimbusConfig.getNativeMethods())) {
            bridgeController.addNativeMethod(jsBridgeHandler)
        }
        for (nativeObservable in (config.nativeObservables + nimbusConfig.getNativeObservables())) {
            bridgeController.addNativeObservable(nativeObservable)
        }

        engine.bindJsBridge(bridgeController)
        engine.attachContainer(this)

        // Assigning the callback replaces whatever another PageImpl sharing this root view had
        // set, so only the newest page receives attach events.
        rootView.attachStateChangeCallback = this

        // If the view is already in a window, no attach event will arrive, so the attached state
        // is replayed here by hand.
        if (rootView.isAttached) {
            onResult(true)
        }
    }

    override val originalUrl: String?
        get() = engine.originalUrl

    override val url: String?
        get() = engine.url

    override fun getContentView(): View? {
        return rootView.getContentView()
    }

    override fun setContentView(view: View) {
        rootView.setContentView(view)
    }

    override fun remove(): View? {
        return rootView.remove()
    }

    /**
     * Observables are detached and the container detached before the engine is released; the
     * bridge is unbound last.
     */
    fun destroy() {
        bridgeController.detachObservables()
        engine.detachContainer(this)
        engine.release()
        engine.bindJsBridge(null)
    }

    fun loadUrl(url: String) {
        loadUrlWithHeaders(url)
    }

    private fun loadUrlWithHeaders(url: String, headers: Map<String, String>? = null) {
        val newUrl = nimbusConfig.rewriteUrl(url)
        urls.add(newUrl)
        if (headers == null) {
            engine.loadUrl(newUrl)
        } else {
            engine.loadUrlWithHeaders(newUrl, headers)
        }
    }


    /**
     * Attach resumes the bridge's observables and detach pauses them, keeping them in step with
     * the engine's window state.
     */
    override fun onResult(attached: Boolean) {
        if (attached) {
            engine.onAttachedToWindow()
            bridgeController.resumeObservables()
        } else {
            engine.onDetachedFromWindow()
            bridgeController.pauseObservables()
        }
    }
}
