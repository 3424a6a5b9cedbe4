/*
 * Hosts one web page in a WebView with a native top bar for title, back, share, progress and a
 * retry panel on load failure. The URL and the share and navigation-bar flags come from intent
 * extras, with query parameters of the URL used when an extra is absent. onCreate preloads
 * resources, binds views and then configures the WebView, in that order, since the lazy helper
 * captures whatever webView holds when it is first read. The page's JS bridge can later toggle the
 * share button and top bar through the StateListener callbacks.
 */
package sg.bigo.stalar.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import sg.bigo.mobile.android.nimbus.async.AsyncLoader
import sg.bigo.stalar.EnvStateChecks
import sg.bigo.stalar.NativeBaseActivity
import sg.bigo.stalar.R
import sg.bigo.stalar.StartupModes
import sg.bigo.stalar.component.share.ShareLauncher
import sg.bigo.stalar.component.webview.BaseWebViewClient
import sg.bigo.stalar.component.webview.StalarBaseWebView
import sg.bigo.stalar.component.webview.nimbus.config.AsyncLoaderConfig
import sg.bigo.stalar.http.HostProxy
import sg.bigo.stalar.util.LocaleHelper
import sg.bigo.stalar.util.SLog

class WebViewActivity : NativeBaseActivity(), FileChooserChromeClient.ProgressListener {


    private var webChromeClient: FileChooserChromeClient? = null
    private var webView: StalarBaseWebView? = null

    private var titleView: TextView? = null
    private var backButton: ImageView? = null
    private var shareButton: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var errorContainer: RelativeLayout? = null

    private var retryButton: TextView? = null

    private var topLayout: RelativeLayout? = null

    /**
     * Raw URL from the intent, empty when the extra is missing; route params report this value,
     * not the rewritten one.
     */
    private val initUrl: String by lazy {
        intent?.getStringExtra(EXTRA_URL) ?: ""
    }

    private val extraShare: Any? by lazy {
        intent.extras?.get(EXTRA_SHARE)
    }

    /**
     * An explicit extra wins; otherwise sharing is on only when the URL query has share=1, so a
     * URL with share=1 and a null extra gives true, and share=0 or no parameter gives false.
     */
    private val canShare: Boolean by lazy {
        if (extraShare != null) {
            extraShare as Boolean
        } else {
            try {
                val uri = Uri.parse(initUrl)
                SHARE_PARAM_VALUE == uri.getQueryParameter(SHARE)
            } catch (e: Exception) {
                false
            }
        }
    }

    private val extraShowTitle: Any? by lazy {
        intent.extras?.get(EXTRA_SHOW_TITLE)
    }

    /**
     * A non-Boolean extra counts as true; without an extra the bar shows unless the URL query has
     * hide_nav=1, and a parse failure also shows it.
     */
    private val canShowNavigation: Boolean by lazy {
        if (extraShowTitle != null) {
            extraShowTitle as? Boolean ?: true
        } else {
            try {
                val uri = Uri.parse(initUrl)
                HIDE_NAVIGATION_PARAM_VALUE != uri.getQueryParameter(HIDE_NAVIGATION)
            } catch (e: Exception) {
                true
            }
        }
    }

    /**
     * Adds a scheme first so the host can be parsed, then applies the host rewrite; later loads,
     * retries and shares all use this value.
     */
    private val finalUrl: String by lazy {
        rewriteUrlHost(ensureHttpScheme(initUrl))
    }

    private val webViewHelper: WebViewHelper by lazy {
        WebViewHelper(this, webView)
    }

    private fun hideProgressBar() {
        SLog.debugShort(TAG, "hideProgressBar->")
        progressBar?.visibility = View.GONE
        // Zero alpha lets the next showProgressBar fade start from fully transparent.
        progressBar?.alpha = 0.0f
    }

    private inner class ActivityWebViewClient : BaseWebViewClient(this@WebViewActivity) {
        override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(webView, url, favicon)
            showProgressBar()
        }

        /**
         * Uses the document title reported by the WebView, or an empty title when it has none,
         * then hides the progress bar and calls navigateToRoute.
         */
        override fun onPageFinished(webView: WebView?, url: String?) {
            super.onPageFinished(webView, url)
            val title: String = webView?.title ?: ""
            setTitleText(title)

            hideProgressBar()
            navigateToRoute()
        }


        override fun onReceivedError(
            webView: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            // Swaps the page for the error panel; the retry button reverses this swap.
            super.onReceivedError(webView, errorCode, description, failingUrl)
            errorContainer?.visibility = View.VISIBLE
            this@WebViewActivity.webView?.visibility = View.GONE
        }


        override fun onReceivedSslError(
            webView: WebView?,
            sslErrorHandler: SslErrorHandler?,
            sslError: SslError?
        ) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError)
            errorContainer?.visibility = View.VISIBLE
            this@WebViewActivity.webView?.visibility = View.GONE
        }
    }


    /**
     * Runs before any view is bound, so preloading can start while the layout and WebView are
     * still being set up.
     */
    private fun preloadResources() {
        if (AsyncLoaderConfig.isEnabled() && AsyncLoaderConfig.isPreloadEnabled()) {
            AsyncLoader.start(finalUrl)
        }
    }

    private fun initViews() {
        topLayout = findViewById(R.id.rel_top)

        topLayout?.visibility = if (canShowNavigation) View.VISIBLE else View.GONE

        webView = findViewById(R.id.webView)
        titleView = findViewById(R.id.tv_title)
        backButton = findViewById(R.id.iv_back)
        backButton?.setOnClickListener { onBackPressed() }

        shareButton = findViewById(R.id.iv_share)
        // INVISIBLE keeps the button's space in the bar, while the top layout uses GONE and frees
        // its space.
        shareButton?.visibility = if (!canShare) View.INVISIBLE else View.VISIBLE
        shareButton?.setOnClickListener { ShareLauncher.show(this, finalUrl) }
        progressBar = findViewById(R.id.pb_loading)
        errorContainer = findViewById(R.id.rl_error_container)
        retryButton = findViewById(R.id.tv_retry)
        retryButton?.setOnClickListener {
            errorContainer?.visibility = View.GONE
            webView?.visibility = View.VISIBLE
            // Reloads finalUrl rather than the page that failed, so in-page navigation history is
            // not resumed.
            webView?.loadUrl(finalUrl)
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Bridge callbacks may change share and top-bar visibility after initViews has set them
        // from the extras or URL.
        webViewHelper.registerBridges(object : StateListener {
            override fun onShareButtonHiddenChanged(hide: Boolean) {
                shareButton?.visibility = if (hide) View.INVISIBLE else View.VISIBLE
            }

            override fun onNavigationBarShownChanged(show: Boolean) {
                topLayout?.visibility = if (show) View.VISIBLE else View.GONE
            }
        })
        // The chrome client receives this activity both as its context and as the listener for
        // title and progress updates.
        webChromeClient = FileChooserChromeClient(this, this).apply {
            registerActivityListener(this@WebViewActivity)
        }
        webView?.apply {
            webViewClient = ActivityWebViewClient()
            webChromeClient = this@WebViewActivity.webChromeClient!!
            settings?.apply {
                javaScriptEnabled = true
                cacheMode = WebSettings.LOAD_DEFAULT
                domStorageEnabled = true
                allowUniversalAccessFromFileURLs = true
                allowContentAccess = true
                allowFileAccess = true
                userAgentString = UserAgentHelper.getUserAgent()
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
        }
        // Loading starts only after the clients and settings are in place, so the first page
        // events reach ActivityWebViewClient.
        webView?.loadUrl(finalUrl)
    }

    private fun showProgressBar() {
        SLog.debugShort(TAG, "showProgressBar->")
        progressBar?.visibility = View.VISIBLE
        // Fades to full opacity over 100 ms; clearing the listener drops any listener left on the
        // shared animator.
        progressBar?.animate()
            ?.alpha(1.0f)
            ?.setDuration(100)
            ?.setListener(null)

        // Each new page starts from zero; onProgress then advances it.
        progressBar?.progress = 0

    }


    override fun attachBaseContext(newBase: Context?) {
        // A non-null base context is wrapped by LocaleHelper before the activity uses it.
        newBase?.let {
            super.attachBaseContext(LocaleHelper.wrapContext(it))
        } ?: super.attachBaseContext(newBase)
    }

    /**
     * Walks back through the WebView history first and leaves the activity only when there is
     * nothing to go back to.
     */
    override fun onBackPressed() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        preloadResources()
        initViews()
        setupWebView()
    }


    override fun onDestroy() {
        // Destroying and clearing the reference lets later lifecycle calls skip the WebView
        // through their null checks.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    override fun onPause() {
        webView?.onPause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards results so the file chooser can continue after a permission prompt.
        webChromeClient?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        webView?.onResume()
        // Pushes the session id to the page on every resume, including the first one after
        // onCreate.
        webViewHelper.syncSessionId()
        super.onResume()

    }

    private fun ensureHttpScheme(url: String): String {
        return if (url.startsWith("http", true)) url else "http://$url"
    }

    // In debug or test environments, pages on the release host are redirected to the configured proxy host
    private fun rewriteUrlHost(url: String): String {
        val host = Uri.parse(url).host
        val isReleaseHost = host == Uri.parse("https://m.webstore.example").host

        // Only when both conditions hold and the proxy host is non-empty is the URL changed;
        // otherwise it is returned as given.
        return if ((!EnvStateChecks.isReleaseEnv() || StartupModes.isInnerBuild()) && isReleaseHost) {
            val hostProxy = HostProxy.webViewHostProxy
            if (!TextUtils.isEmpty(hostProxy)) {
                val targetUrlHost = Uri.parse(url).host!!
                // The host follows the scheme, so its first textual occurrence is the authority
                // part, and the path and query stay unchanged.
                url.replaceFirst(targetUrlHost, hostProxy)
            } else {
                url
            }
        } else {
            url
        }
    }

    override fun getRouteName(): String {
        return "native://page/web_page"
    }

    override fun getRouteParams(): HashMap<String, String> {
        val paramMap = HashMap<String, String>()
        paramMap["url"] = initUrl
        // Flags are reported as "1" or "0", under the share key and the showTitle key.
        paramMap[SHARE] = if (canShare) "1" else "0"
        paramMap[EXTRA_SHOW_TITLE] = if (canShowNavigation) {
            "1"
        } else {
            "0"
        }
        return paramMap
    }

    override fun handleRouteResult(map: Map<*, *>) {

    }

    override fun onTitle(title: String) {
        titleView?.text = title
    }

    override fun onProgress(progress: Int) {
        progressBar?.progress = progress
    }

    fun setTitleText(text: String?) {
        titleView?.text = text
    }

    companion object {

        const val EXTRA_URL = "extra_url"
        const val EXTRA_SHARE = "share"
        const val EXTRA_SHOW_TITLE = "showTitle"

        private const val SHARE = "share"
        private const val SHARE_PARAM_VALUE = "1"

        private const val HIDE_NAVIGATION_PARAM_VALUE = "1"
        private const val HIDE_NAVIGATION = "hide_nav"

        private const val TAG = "WebViewActivity"
        @JvmStatic
        fun start(activity: Activity, url: String, share: Boolean?, showTitle: Boolean?) {
            val intent = Intent(activity, WebViewActivity::class.java)
            // A null share or showTitle is stored as null, so the activity falls back to the URL
            // query parameters for that flag.
            val bundle = bundleOf(EXTRA_URL to url, EXTRA_SHARE to share, EXTRA_SHOW_TITLE to showTitle)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }

    }
}
