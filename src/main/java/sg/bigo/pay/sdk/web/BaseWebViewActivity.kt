/*
 * Shows a payment web page in a WebView, under a toolbar and a load progress bar, and lets
 * subclasses change its behaviour through open members: the URL interceptor, the helper, the user
 * agent suffix, zoom, the starting URL and retry. onCreate reuses the WebView held in
 * PayWebViewHolder when it has no parent and otherwise builds a new one. It then adds the WebView
 * to the container and runs initTitleBar and then initWebView, which loads the URL last.
 * PayWebViewClient drives the progress bar, the error dialog and URL interception, while
 * PayWebChromeClient passes progress and page titles to the toolbar. onDestroy destroys the
 * WebView and clears both the holder and the report listener.
 */
package sg.bigo.pay.sdk.web

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.webview.intercept.UrlInterceptor
import android.widget.FrameLayout
import android.widget.ProgressBar
import sg.bigo.pay.sdk.base.widget.CashierToolbar
import sg.bigo.pay.sdk.base.BaseActivity
import sg.bigo.pay.sdk.base.utils.SdkConfig
import sg.bigo.pay.sdk.base.utils.LogUtil.debug
import sg.bigo.pay.sdk.base.utils.LogUtil.error
import sg.bigo.pay.sdk.base.utils.LogUtil.info
import sg.bigo.pay.sdk.web.dialog.CommonDialog
import sg.bigo.pay.sdk.web.preload.ReportRegistry
import sg.bigo.web.report.ReportListener

@Suppress("DEPRECATION")
abstract class BaseWebViewActivity : BaseActivity() {

    /**
     * Read from the intent, defaulting to true; when false, updateTitle ignores every page title.
     */
    private var enableWebTitle = true
    private var localTitle: String? = null

    /**
     * One object shared by all instances; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private val reportListener: ReportListener = ReportResultListener

    lateinit var webView: PayWebView

    private var errorDialog: CommonDialog? = null

    /**
     * These getters call findViewById on each access and throw through !! if the id is absent, so
     * they only work after setContentView.
     */
    private val toolbar: CashierToolbar get() = findViewById<CashierToolbar>(R.id.toolbar)!!
    private val pbLoadProgress: ProgressBar get() = findViewById<ProgressBar>(R.id.pbLoadProgress)!!
    private val webViewContainer: FrameLayout get() = findViewById<FrameLayout>(R.id.webViewContainer)!!

    private object ReportResultListener : ReportListener {
        override fun report(tag: String?, list: MutableMap<String, String>) {
            // Only reports whose result entry is exactly the string 102 reach the tracker; all
            // other reports are dropped.
            if (list.containsKey("result") && list["result"] == "102") {
                WebPerfTracker.reportLoad(list["original_url"] ?: "")
            }
        }
    }

    private fun initTitleBar() {
        enableWebTitle = intent.getBooleanExtra(EXTRA_ENABLE_TITLE_FROM_WEB, true)
        localTitle = intent.getStringExtra(EXTRA_LOCAL_FIXED_TITLE)?.apply {
            toolbar.setTitle(this)
        }
        // The title view is hidden only when web titles are off and no fixed title was given; for
        // example, enable false with a local title keeps it shown.
        toolbar.tvTitle.isGone = !enableWebTitle && localTitle.isNullOrEmpty()
        // Routing through onBackPressed makes the button step back through web history before it
        // closes the screen.
        toolbar.setLeftBtnClick {
            onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView.webViewClient = PayWebViewClient()
        webView.webChromeClient = PayWebChromeClient()
        // The helper is attached before the settings are applied and before the first load.
        webViewHelper?.attachWebView(this, webView)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(SdkConfig.debugEnabled)
        }
        val webSettings = webView.settings

        webSettings?.apply {
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            allowUniversalAccessFromFileURLs = false

            allowContentAccess = true
            allowFileAccess = false
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = isZoomEnabled
            // Appends to the existing agent, e.g. " android_version_30 bigopaysdk_android
            // paysdkversion_<sdkVersion>" followed by any subclass suffix.
            userAgentString += " android_version_${Build.VERSION.SDK_INT} bigopaysdk_android paysdkversion_${SdkConfig.sdkVersion}$userAgentSuffix"
            debug("userAgentString:$userAgentString")
        }
        // Loading comes last, so the clients, the helper and the settings are all in place for the
        // first page.
        loadExtraUrl()
    }

    private fun showErrorDialog() {
        // The dialog is built once, so its message is chosen by failCount at the first error. With
        // consecutiveFailNumber 3, failCount 3 gives the retry text and 4 the max text; later errors
        // reuse the first text.
        if (errorDialog == null) {
            errorDialog = CommonDialog(
                this, R.layout.cashier_dialog_common
            ).apply {
                configSureDialogInfo(
                    getString(
                        if (WebUrlHelper.getFailCount() <= SdkConfig.consecutiveFailNumber) R.string.cashier_request_failed_retry
                        else R.string.cashier_request_failed_max
                    ),
                    getString(R.string.cashier_ok),
                    SdkConfig.cashierColor
                ) {
                    onRetry()
                    dismiss()
                }
            }
        }
        errorDialog?.showIfNotShowing()
    }

    /**
     * Setting alpha to 0 makes the fade to 1 in showLoadProgress start from fully transparent.
     */
    private fun hideLoadProgress() {
        pbLoadProgress.isVisible = false
        pbLoadProgress.alpha = 0f
    }

    private fun showLoadProgress() {
        pbLoadProgress.isVisible = true
        // Clearing the listener stops any listener left on the shared view animator from firing
        // again.
        pbLoadProgress.animate().alpha(1f).setDuration(100).setListener(null)
        pbLoadProgress.progress = 0
    }

    open val webViewHelper: ActivityWebHook?
        get() = null

    open fun onWebPageStarted(url: String) {
        debug("onWebPageStarted $this $url")
    }

    open fun onMainWebPageFinished(url: String?) {
        debug("onMainWebPageFinished $this")
    }

    private fun handleUrlOverride(url: String): Boolean {
        // Without an interceptor no URL is taken over, and the redirect client decides.
        return urlInterceptor2?.handleUrl(url, this, webView) ?: false
    }

    fun callJsClose() {
        info("callJsAppCallBackClose>>>>")
        // Runs the page's appCallBackClose function through a javascript: URL.
        webView.loadUrl("javascript:appCallBackClose()")
    }

    open val urlInterceptor2: UrlInterceptor?
        get() = null

    open val userAgentSuffix: String
        get() = ""

    open val isZoomEnabled: Boolean
        get() = false

    open fun loadExtraUrl() {
        // A missing extra_url throws here; subclasses override this to load something else.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: throw NullPointerException())
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            debug("canGoBack true")
            webView.goBack()
        } else {
            debug("canGoBack false")
            // Result code 0 is the value of Activity.RESULT_CANCELED.
            setResult(0)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cashier_activity_webview)
        // Reuse the held WebView only while it is not attached to another parent
        webView = if (PayWebViewHolder.webView != null && PayWebViewHolder.webView?.parent == null) {
            debug("onCreate used webviewInstance")
            // A reused instance only marks a start, while a new one opens a session and reports
            // the elapsed time once it is built.
            PayWebViewHolder.webView!!.also {
                WebPerfTracker.markStart()
            }
        } else {
            debug("onCreate new webview")
            WebPerfTracker.startSession()
            PayWebView(this).also {
                WebPerfTracker.reportElapsed()
            }
        }

        // This check runs after webView is assigned, so the onDestroy that follows finish() never
        // reads an uninitialized lateinit.
        if (!SdkConfig.isContextSet) {
            error("onCreate BigoPayBiz.context is null, finish")
            finish()
            return
        }

        webViewContainer.addView(webView)

        initTitleBar()
        initWebView()
        ReportRegistry.register(reportListener)
    }

    override fun onDestroy() {
        // Clearing the holder makes a later onCreate build a fresh WebView instead of reusing this
        // destroyed one.
        webView.destroy()
        PayWebViewHolder.webView = null
        ReportRegistry.unregister(reportListener)
        super.onDestroy()
    }

    override fun onDetachedFromWindow() {
        // Removing the WebView gives it a null parent, which is the condition onCreate checks
        // before reusing a held instance.
        webViewContainer.removeAllViews()
        super.onDetachedFromWindow()
    }

    override fun onPause() {
        // The WebView is paused before the activity pauses and resumed only after the activity
        // resumes.
        webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    protected fun updateTitle(title: String?) {
        // Empty titles are skipped, so the last non-empty title or the fixed title stays;
        // runOnUiThread lets callers on any thread use this.
        if (!title.isNullOrEmpty() && enableWebTitle) {
            runOnUiThread {
                toolbar.setTitle(title)
            }
        }
    }

    protected inner class PayWebViewClient : PayRedirectWebClient() {

        override fun onPageFinished(view: WebView, url: String) {
            debug("onPageFinished: url = $url")
            super.onPageFinished(view, url)
            hideLoadProgress()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            onWebPageStarted(url)
            showLoadProgress()
        }

        override fun onReceivedError(
            view: WebView?, errorCode: Int, description: String?, failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Every load error reaches the dialog, which shows only if it is not already showing.
            showErrorDialog()
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            debug("shouldOverrideUrlLoading->url is $url")
            // The interceptor is checked first; when it handles a URL, the redirect client never
            // sees it.
            if (handleUrlOverride(url)) {
                debug("url is override:$url")
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun resetState(view: WebView, url: String?) {
            super.resetState(view, url)
            // Each resetState from the redirect client is passed on to subclasses as
            // onMainWebPageFinished.
            onMainWebPageFinished(url)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            // WebResourceRequest.url needs API 21, so older devices skip the interceptor here and
            // fall through to super.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val url = request.url.toString()
                debug("shouldOverrideUrlLoading->url is $url")
                if (handleUrlOverride(request.url.toString())) {
                    debug("url is override:$url")
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

    }

    private inner class PayWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            pbLoadProgress?.progress = newProgress
        }
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            updateTitle(title)
        }
    }

    protected fun setLeftButtonVisible(visible: Boolean) {
        // The left and close buttons are kept opposite: showing one hides the other.
        toolbar.setCloseBtnVisible(!visible)
        toolbar.setLeftBtnVisible(visible)
    }

    /**
     * The base version does nothing; the dialog's OK button calls it and then dismisses the
     * dialog.
     */
    protected open fun onRetry() { }

    protected fun setCloseAction(action: () -> Unit) {
        toolbar.setCloseBtnVisible(true)
        toolbar.setCloseClick(action)
    }

    companion object {
        /**
         * Intent extra keys read in loadExtraUrl and initTitleBar.
         */
        const val EXTRA_URL = "extra_url"
        const val EXTRA_ENABLE_TITLE_FROM_WEB = "extra_enable_web_title"
        const val EXTRA_LOCAL_FIXED_TITLE = "extra_local_title"
    }
}
