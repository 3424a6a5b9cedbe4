/*
 * Connects Nimbus settings to the async preloader. setConfig stores the settings and installs a
 * fresh AsyncConfig whose source is the private loader, so every AsyncLoader fetch goes through an
 * engine created from the current settings. The loader turns a URL into a WebView response paired
 * with a redirect flag, and can cancel a request by URL.
 */
package sg.bigo.mobile.android.nimbus.async

import android.os.Build
import android.webkit.WebResourceResponse
import sg.bigo.mobile.android.nimbus.NimbusSettings
import sg.bigo.mobile.android.nimbus.core.ResourceRequest
import sg.bigo.mobile.android.nimbus.utils.getCharset
import sg.bigo.mobile.android.nimbus.utils.getMimeType
import sg.bigo.mobile.android.nimbus.utils.LogManager
import sg.bigo.mobile.android.nimbus.utils.NimbusExecutor
import sg.bigo.mobile.android.nimbus.utils.toMap

object AsyncLoadBridge {

    val config: NimbusSettings? get() = _config

    private var _config: NimbusSettings? = null

    /**
     * Also rebuilds the AsyncLoader config; logging follows the debug setting.
     */
    fun setConfig(config: NimbusSettings) {
        this._config = config

        val conf = AsyncConfig.Builder()
            .setSource(loader)
            .setExecutor(NimbusExecutor.impl)
            .setReport(StatReportAdapter())
            .setLogEnabled(config.isDebug())
            .build()

        AsyncLoader.setConfig(conf)
    }

    private val loader = object : SourceFetcher {

        // Falls back to the given URL when no settings are stored or when the settings' rewrite
        // returns null.
        override fun rewriteUrl(url: String): String {
            var tarUrl = url
            config?.rewriteUrl(url)?.let {
                tarUrl = it
            }
            return tarUrl
        }

        override fun fetch(url: String): Pair<WebResourceResponse, Boolean>? {

            LogManager.logger.info("Nimbus", "AsyncLoadService fetch url: $url")
            if (null == config) {
                LogManager.logger.error("AsyncLoadInit", "config is empty, skip")
                return null
            }

            // Redirects are not followed, so a redirect comes back as a plain response with a
            // Location header. The returned flag exposes that header to the caller.
            val engine = config!!.createEngine()
            val req = ResourceRequest.ResourceRequestBuilder(url).apply {
                setMethod("GET")
                setFollowRedirects(false)
                setDefaultTag(url)
            }.build()

            val nimResponse = engine.handle(req)

            LogManager.logger.info("Nimbus", "AsyncLoadService fetch finish: $url")

            val mimeType = nimResponse.getMimeType()
            val encoding = getCharset(nimResponse.headers)

            // The MIME type and charset come from the engine response. Headers are attached only
            // on API 21 and above, where setResponseHeaders exists.
            val response = WebResourceResponse(
                mimeType,
                encoding,
                nimResponse.body!!.byteStream()
            ).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setResponseHeaders(
                        nimResponse.headers.toMap()
                    )
                }
            }

            return Pair(response, RedirectUtil.isRedirect(nimResponse.headers))
        }

        override fun cancel(url: String?) {
            config!!.createEngine().cancel(url)
        }
    }
}
