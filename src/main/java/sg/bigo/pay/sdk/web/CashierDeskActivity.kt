/*
 * Hosts the cashier web page in a WebView and turns its navigation into a payment result for the
 * caller. loadExtraUrl decodes the charge_token extra, which is Base64 JSON wrapping a second
 * Base64 JSON payload, stores its fields in SdkConfig and builds the page URL from them.
 * URLInterceptor watches navigations for close links, back-enable links and third-party payment
 * links. Every outcome ends in handlePayStatus or finishWithResult, which report the action,
 * notify CashierDeskLauncher, set "result_status" on the result intent and finish. The
 * interceptor, onWebPageStarted and the back and close handlers share the canGoBack/operation and
 * isPayResultPage/payStatus state.
 */
package sg.bigo.pay.sdk.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.webkit.WebView
import org.json.JSONObject
import java.net.URLEncoder
import sg.bigo.pay.sdk.base.utils.HostPair
import sg.bigo.pay.sdk.base.utils.LocaleUtil
import sg.bigo.pay.sdk.base.utils.LogUtil
import sg.bigo.pay.sdk.base.utils.NetworkUtils
import sg.bigo.pay.sdk.base.utils.SdkConfig
import sg.bigo.pay.sdk.web.advice.AdviceManager
import sg.bigo.pay.sdk.web.dialog.BaseDialog
import sg.bigo.pay.sdk.web.dialog.CommonDialog
import sg.bigo.pay.sdk.web.dialog.exit.ExitDialog
import sg.bigo.pay.sdk.web.preload.PreloadManager
import sg.bigo.pay.sdk.web.WebReporter as PayActionReporter

class CashierDeskActivity : BaseWebViewActivity() {
    /**
     * Set only by a cangoback link and cleared by disableGoBack. While true, the left button is
     * shown and Back first tries the WebView history.
     */
    private var canGoBack = false
    /**
     * Built once by createExitDialog and reused for later exits. Its concrete type decides which
     * action code requestExit reports.
     */
    private var exitDialog: BaseDialog? = null
    /**
     * Recomputed from the URL query at every page start. When true, exiting skips the dialog and
     * reports payStatus directly.
     */
    private var isPayResultPage = false
    private var payStatus: String? = null
    /**
     * Taken from the cangoback link and reported with the back navigation it enables.
     */
    private var operation: String? = null

    /**
     * A single lazily created instance, exposed to the base class through urlInterceptor2.
     */
    private val urlInterceptor by lazy { URLInterceptor() }

    override val urlInterceptor2: app.webview.intercept.UrlInterceptor
        get() = urlInterceptor

    private inner class URLInterceptor : app.webview.intercept.UrlInterceptor {
        /**
         * Returning true stops the WebView from loading the URL and false lets it load. The close
         * and cangoback links are matched by substring before disableGoBack runs, so they never
         * clear the back state themselves.
         */
        override fun handleUrl(url: String, activity: Activity?, webView: WebView): Boolean {
            LogUtil.debug("payment urlInterceptor->$url ")

            val uri: Uri
            try {
                uri = Uri.parse(url)
            } catch (e: Exception) {
                LogUtil.error("url parse err. abort load. $url $e")
                return true
            }

            // 支付结束关闭WebView
            if (url.contains("https://h5-static.cashier.example/closeweb")) {
                val payStatus = uri.getQueryParameter("status")
                LogUtil.info("CashierDeskActivity intercept finish, payStatus = $payStatus")
                // For example, a closeweb link with status=SUCCESS finishes with result status 2,
                // and one without a status finishes through finishWithResult with 0.
                handlePayStatus(payStatus)
                return true
            } else if (url.contains("https://h5-static.cashier.example/cangoback")) {
                setLeftButtonVisible(true)
                canGoBack = true
                operation = uri.getQueryParameter("operation")
                LogUtil.info("set can go back: $canGoBack  operation:$operation")
                return true
            }

            // 打开新窗口的跳转前, reset状态标识
            disableGoBack()

            if ("bigopay" == uri.scheme
                    && "aggregate_payment_3rd_party" == uri.host) {
                // The non-null assertion throws if the interceptor is called without an activity.
                openPaymentPage(uri, activity!!)
                return true
            } else if (uri.scheme == "http" || uri.scheme == "https") {
                // 多语言需求, 在url带上 lang
                if (url.contains("bigoPayResult=true")) {
                    // The URL already has a query because it contains the result flag, so lang is
                    // joined with "&". Returning true cancels the original load in favour of this
                    // one.
                    webView.loadUrl("$url&lang=" + LocaleUtil.getLanguage(SdkConfig.context))
                    return true
                }
            } else {
                LogUtil.error("unsupported url scheme. abort load.$url")
                return true
            }
            // http(s) URLs without the result flag load unchanged.
            return false
        }

        private fun openPaymentPage(uri: Uri, activity: Activity) {
            val baseUrl = uri.getQueryParameter("url")
            val payUrl = uri.getQueryParameter("payUrl")
            val postData = uri.getQueryParameter("postData")
            val mainChannelId = uri.getQueryParameter("main_channel_id")

            // Without a "url" parameter nothing is opened, yet the link is still consumed by the
            // caller.
            if (baseUrl != null) {
                // A missing channel id is stored as an empty string.
                SdkConfig.mainChannelId = mainChannelId ?: ""

                val url = "$baseUrl" +
                        "&payUrl=" + URLEncoder.encode(payUrl ?: "", "utf-8") +
                        "&postData=" + URLEncoder.encode(postData ?: "", "utf-8") +
                        "&lang=" + LocaleUtil.getLanguage(this@CashierDeskActivity)
                LogUtil.info("open payment: $url")

                callJsClose()
                // Request code 10 is the one onActivityResult handles; the result of this page
                // becomes the cashier's result.
                PaymentLauncher.start(activity, url, 10)
            }
        }
    }

    /**
     * Every validation failure below finishes with code 0 and a message. Any Base64 or JSON
     * exception is caught at the end and also finishes with 0. The returns inside the let blocks
     * leave loadExtraUrl itself, because let is inline.
     */
    override fun loadExtraUrl() {
        val chargeToken = intent.getStringExtra("charge_token")
        if (chargeToken.isNullOrEmpty()) {
            finishWithResult(0, "chargeToken is null")
            return
        }
        try {
            String(Base64.decode(chargeToken, Base64.DEFAULT))
                    .let { JSONObject(it) }
                    .let {
                        // The outer JSON's "token" value is itself Base64-encoded JSON, which is
                        // decoded next.
                        val tokenValue = it.optString("token")
                        it.optString("signature")

                        String(Base64.decode(tokenValue, Base64.DEFAULT))
                                .let { json -> JSONObject(json) }
                                .let { json ->
                                    val kongHost = json.optString("kongHost")
                                    // optString yields an empty string for a missing key, so this
                                    // check also catches an absent key.
                                    if (kongHost.isNullOrEmpty()) {
                                        finishWithResult(0, "kongHost is null")
                                        return
                                    }
                                    val token = json.optString("token")
                                    if (token.isNullOrEmpty()) {
                                        finishWithResult(0, "token is null")
                                        return
                                    }

                                    val mode = json.optString("paymentFlowMode")
                                    // Only these six modes pass; a missing mode reads as an empty
                                    // string and is rejected.
                                    when (mode) {
                                        "SDK_CASHIER",
                                        "SDK_CASHIER_CUSTOM",
                                        "SDK_CHANNEL_FLOW",
                                        "H5_CASHIER",
                                        "H5_CASHIER_CUSTOM",
                                        "H5_CHANNEL_FLOW" -> {}
                                        else -> {
                                            finishWithResult(0,
                                                    "paymentFlowMode is invalid: $mode")
                                            return
                                        }
                                    }

                                    // SdkConfig.init
                                    SdkConfig.backHost = kongHost
                                    SdkConfig.token = token
                                    SdkConfig.mainChannelId = json.optString("mainChannel")
                                    SdkConfig.merchantId = json.optString("merchantId")
                                    SdkConfig.userId = json.optString("userId")
                                    SdkConfig.consecutiveFailNumber = json.optInt("consecutiveFailNumber")
                                    SdkConfig.strategyType = json.optInt("strategyType")
                                    SdkConfig.strategyExpireTime = json.optLong("strategyExpireTime")
                                    SdkConfig.cashierColor = json.optString("cashierColor")
                                    SdkConfig.paymentFlowMode = json.optString("paymentFlowMode")
                                    // Cleared first so that a token without "hosts" leaves an
                                    // empty list instead of a previous payment's list.
                                    SdkConfig.hosts.clear()
                                    json.optJSONArray("hosts")?.let { array ->
                                        val hosts = ArrayList<HostPair>()
                                        for (i in 0 until array.length()) {
                                            val hostObj = array.optJSONObject(i)
                                            // versionCode stays null when the key is absent, which
                                            // keeps it distinct from an explicit 0.
                                            val versionCode = if (hostObj.has("versionCode")) hostObj.optInt("versionCode") else null
                                            hosts.add(HostPair(
                                                    front = hostObj.optString("front"),
                                                    back = hostObj.optString("back"),
                                                    versionCode = versionCode
                                            ))
                                        }
                                        SdkConfig.hosts = hosts
                                    }

                                    // parse charge token over
                                    LogUtil.info("chargeToken:${JSONObject(json.toString()).apply { remove("token") }}")
                                    val redirectUrl = json.optString("redirectUrl")
                                    if (redirectUrl.isNullOrEmpty()) {
                                        finishWithResult(0, "redirectUrl is null")
                                        return
                                    }

                                    // The resolved pair supplies the front host as the URL base
                                    // and the back host for SdkConfig and for the kongHost query
                                    // value.
                                    val host = WebUrlHelper.resolveUrl(redirectUrl)
                                    LogUtil.info("payOverWall-web host: $host")
                                    SdkConfig.backHost = host.back

                                    // 拼接url参数
                                    val base = host.front
                                    val sb = StringBuilder(base)
                                    // Every key except redirectUrl, returnUrl and hosts becomes a
                                    // URL-encoded query parameter. For example, with no "?" in
                                    // redirectUrl and keys token=abc and
                                    // paymentFlowMode=H5_CASHIER, the result is
                                    // front?token=abc&paymentFlowMode=H5_CASHIER. If redirectUrl
                                    // contains "?", even the first parameter uses "&".
                                    var first = !redirectUrl.contains("?")
                                    json.keys().forEach { key ->
                                        if (key != "redirectUrl"
                                            && key != "returnUrl"
                                            && key != "hosts") {
                                            var value: String? = json.optString(key)
                                            // The page receives the resolved back host, not the
                                            // raw kongHost from the token.
                                            if (key == "kongHost") {
                                                value = host.back
                                            }
                                            // 首次以?分割参数 后续全部以&分割
                                            if (first) {
                                                sb.append("?")
                                            } else {
                                                sb.append("&")
                                            }
                                            sb.append(key)
                                                    .append("=")
                                                    .append(URLEncoder.encode(value ?: "", "utf-8"))
                                            first = false
                                        }
                                    }
                                    // set language
                                    sb.append("&lang=" + LocaleUtil.getLanguage(this))
                                        .append("&networkstate=" + NetworkUtils.getNetworkType())
                                        .append("&did=" + NetworkUtils.getDeviceId(this))
                                    val baseUrl = host.front
                                    val preloadEnabled = PreloadManager.preloadWithHosts(baseUrl, json.optString("merchantPreloadId"), SdkConfig.hosts)
                                    // The preload result is stored for other SDK code; the query
                                    // flag below is derived from debugEnabled.
                                    SdkConfig.preloadEnabled = preloadEnabled
                                    sb.append("&preload=" + if (SdkConfig.debugEnabled) "1" else "0")
                                    webView.loadUrl(sb.toString())
                                    // Fetched here with true, while createExitDialog reads the
                                    // same language's cache without the flag.
                                    AdviceManager.getCashierAdviceCache(LocaleUtil.getLanguage(this), true)
                                }
                    }
        } catch (e: Exception) {
            finishWithResult(0, "parse chargeToken error: $e")
        }
    }

    /**
     * Creates the dialog only on the first call. ExitDialog is used when cached advice for the
     * current language is non-empty, otherwise CommonDialog. In both cases confirm finishes with
     * code 1 and cancel only dismisses.
     */
    private fun createExitDialog() {
        if (exitDialog == null) {
            val language = LocaleUtil.getLanguage(this)
            val advice = AdviceManager.getCashierAdviceCache(language)
            if (!advice.isNullOrEmpty()) {
                val dialog = ExitDialog(this, advice)
                dialog.configButtons(
                        cashierColor = SdkConfig.cashierColor,
                        submitClick = { _, selectedId ->
                            // report clicked id
                            PayActionReporter.reportPayAction("148")
                            AdviceManager.addCashierAdvice(selectedId)
                            dialog.dismiss()
                            finishWithResult(1, "")
                        },
                        cancelClick = {
                            PayActionReporter.reportPayAction("147")
                            dialog.dismiss()
                        })
                exitDialog = dialog
            } else {
                val dialog = CommonDialog(this, R.layout.cashier_dialog_common)
                dialog.configDialogInfo(getString(R.string.cashier_exit_dialog),
                        cashierColor = SdkConfig.cashierColor,
                        confirmCb = {
                            PayActionReporter.reportPayAction("108", "1")
                            dialog.dismiss()
                            finishWithResult(1, "")
                        },
                        cancelCb = {
                            PayActionReporter.reportPayAction("108", "0")
                            dialog.dismiss()
                        })
                exitDialog = dialog
            }
        }
    }

    /**
     * On a result page, exiting needs no confirmation and reports the status captured by
     * onWebPageStarted.
     */
    private fun requestExit() {
        if (this.isPayResultPage) {
            LogUtil.debug("CashierDeskActivity_finish_byUser $payStatus")
            handlePayStatus(payStatus)
        } else {
            createExitDialog()
            exitDialog?.showIfNotShowing()

            val action = if (exitDialog is ExitDialog) {
                "146"
            } else {
                "107"
            }
            PayActionReporter.reportPayAction(action)
        }
    }

    /**
     * Does nothing when back is already disabled, so calling it on every navigation costs nothing.
     */
    private fun disableGoBack() {
        if (canGoBack) {
            setLeftButtonVisible(false)
            canGoBack = false
            operation = null
        }
    }

    /**
     * Blank status finishes as canceled with 0, and WEB_ERROR finishes with 5. Otherwise the
     * activity returns RESULT_OK with SUCCESS→2, FAIL→4 and any other non-blank value, such as
     * PENDING, →3.
     */
    private fun handlePayStatus(payStatus: String?) {
        LogUtil.info("handlePayStatus payStatus: $payStatus")
        if (payStatus.isNullOrBlank()) {
            LogUtil.info("CashierDeskActivity_handlePayStatus null")
            finishWithResult(0, "")
            return
        }
        if (payStatus == "WEB_ERROR") {
            LogUtil.info("CashierDeskActivity_handlePayStatus WEB ERROR")
            finishWithResult(5, "")
            return
        }

        val resultStatus = when (payStatus) {
            "SUCCESS" -> {
                2
            }

            "FAIL" -> {
                4
            }

            else -> {
                3
            }
        }

        PayActionReporter.reportPayAction("109", payResult = "$resultStatus")
        CashierDeskLauncher.notifyPayStatus("$resultStatus")

        val intent = Intent().putExtra("result_status", resultStatus)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Always sets RESULT_CANCELED, even for the user-exit code 1, and passes the code and message
     * to both the launcher and the report.
     */
    private fun finishWithResult(resultCode: Int, message: String) {
        CashierDeskLauncher.notifyError(resultCode, message, "")

        val data = Intent().putExtra("result_status", resultCode)
                .putExtra("result_message", message)
        setResult(Activity.RESULT_CANCELED, data)
        PayActionReporter.reportPayAction("109", payResult = "$resultCode", failMsg = message)
        finish()
    }

    override fun onRetry() {
        super.onRetry()
        // A retry ends the cashier with code 5, the same code as a WEB_ERROR status.
        finishWithResult(5, "")
    }

    // 处理 status 字段
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10 -> if (resultCode == Activity.RESULT_OK) {
                val payStatus = data?.getStringExtra("status")


                LogUtil.info("CashierDeskActivity_onActivityResultSuccess $payStatus")
                handlePayStatus(payStatus)
            } else {
                LogUtil.info("CashierDeskActivity_onActivityResultCancel $resultCode")
                finishWithResult(1, "")
            }
        }
    }

    /**
     * When back is enabled, one press goes back in history if possible and otherwise exits. The
     * flag is cleared in both branches, so the next press reaches requestExit unless another
     * cangoback link arrives.
     */
    override fun onBackPressed() {
        if (canGoBack) {
            if (webView?.canGoBack() == true) {
                LogUtil.debug("canGoBack true, operation: $operation")
                PayActionReporter.reportPayAction("157", cardOperation = operation ?: "")
                webView.goBack()
            } else {
                requestExit()
            }
            disableGoBack()
        } else {
            requestExit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PayActionReporter.reportPayAction("100")

        // The close button reports a different action on the result page than on the payment page,
        // then takes the same exit path.
        setCloseAction {
            if (isPayResultPage) {
                PayActionReporter.reportPayAction("122")
            } else {
                PayActionReporter.reportPayAction("145")
            }
            requestExit()
        }
    }

    override fun onWebPageStarted(url: String) {
        super.onWebPageStarted(url)
        try {
            val uri = Uri.parse(url)
            // Every page start recomputes the flag, so leaving the result page clears it.
            // payStatus is only overwritten on result pages.
            isPayResultPage = (uri.getQueryParameter("bigoPayResult") == "true")
            if (isPayResultPage) {
                payStatus = uri.getQueryParameter("status")
            }
            if (isPayResultPage) {
                updateTitle(true)
            } else {
                updateTitle(false)
            }
        } catch (e: Exception) {
            // A parse failure leaves the previous flag and title in place.
            e.printStackTrace()
        }
    }


    /**
     * Picks the title string resource for a result page or a payment page and passes it to the
     * String overload.
     */
    private fun updateTitle(isPayResultPage: Boolean) {
        if (isPayResultPage) {
            updateTitle(getString(R.string.cashier_title_result_page))
        } else {
            updateTitle(getString(R.string.cashier_title))
        }
    }
}
