/*
 * Hosts the cashier web page and turns its outcome into an activity result for the caller. Every
 * page start is checked for a result query parameter, which sets payResultReceived and payStatus.
 * The back key, the close action and the exit dialog all read that flag: once a result is seen
 * they finish with RESULT_OK and a "status" extra; otherwise they show an exit dialog whose
 * confirm button finishes with RESULT_CANCELED. ResultURLInterceptor, given to the base class
 * through urlInterceptor2, can also finish the page directly when a close URL is loaded.
 */
package sg.bigo.pay.sdk.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import app.webview.intercept.UrlInterceptor
import sg.bigo.pay.sdk.base.utils.LocaleUtil
import sg.bigo.pay.sdk.base.utils.LogUtil
import sg.bigo.pay.sdk.base.utils.SdkConfig
import sg.bigo.pay.sdk.web.advice.AdviceManager
import sg.bigo.pay.sdk.web.dialog.BaseDialog
import sg.bigo.pay.sdk.web.dialog.CommonDialog
import sg.bigo.pay.sdk.web.dialog.exit.ExitDialog

/**
 * 收银台
 */
class PaymentActivity : BaseWebViewActivity() {

    /**
     * Set only in onWebPageStarted. Once true, back and close return RESULT_OK with the status instead
     * of showing the exit dialog.
     */
    private var payResultReceived: Boolean = false
    /**
     * Status taken from the last page start whose result parameter was "true". It is null if that
     * URL had no status parameter, and it is sent as the "status" extra.
     */
    private var payStatus: String? = null
    /**
     * Built once by createExitDialog and then reused, so its kind (common or advice) is fixed by
     * the advice cache at the first exit request.
     */
    private var exitDialog: BaseDialog? = null
    /**
     * One instance per activity, created on first access by the base class.
     */
    private val urlInterceptor: ResultURLInterceptor by lazy { ResultURLInterceptor() }

    /**
     * 用户主动取消
     */
    private fun finishByUser() {
        // Reached only from the confirm button of either exit dialog.
        if (payResultReceived) {
            LogUtil.debug("PaymentActivity_finish_byUser $payStatus")
            setResult(RESULT_OK, Intent().putExtra("status", payStatus))
            finish()
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    // 根据是否有支付结果来决定是否弹出提示窗口
    private fun requestExit() {
        // Shared by the back key and the close action, so both use the same result-or-dialog rule.
        if (payResultReceived) {
            WebReporter.reportPayAction("121")
            LogUtil.debug("PaymentActivity_finish_byUser $payStatus")
            setResult(RESULT_OK, Intent().putExtra("status", payStatus))
            finish()
        } else {
            createExitDialog()
            // The report code is chosen after creation, so it reflects whichever dialog kind was
            // built.
            exitDialog?.showIfNotShowing()
            // 146 为广告弹窗的埋点
            WebReporter.reportPayAction(
                    if (exitDialog is ExitDialog) "146"
                    else "107"
            )
        }
    }

    // 初始化关闭窗口
    private fun createExitDialog() {
        // 已经创建过窗口，直接返回
        if (exitDialog != null) {
            // A second request reuses the existing dialog instead of building another.
            return
        }

        // 获取广告素材数据
        val cashierAdvice = AdviceManager.getCashierAdviceCache(LocaleUtil.getLanguage(SdkConfig.context))
        // 没有广告素材时使用普通取消弹窗，否则弹出广告窗口
        if (cashierAdvice.isNullOrEmpty()) {
            // 更新取消弹窗实例
            val dialog = CommonDialog(this@PaymentActivity, R.layout.cashier_dialog_common)
            val str = getString(R.string.cashier_exit_dialog)
            // The first callback reports, dismisses and leaves through finishByUser. The second
            // callback only dismisses, so the user stays on the page.
            dialog.configDialogInfo(str, SdkConfig.cashierColor, {
                WebReporter.reportPayAction("108", "1")
                dialog.dismiss()
                finishByUser()
            }, {
                WebReporter.reportPayAction("108", "0")
                dialog.dismiss()
            })
            exitDialog = dialog
        } else {
            // Used only when the advice cache for the current language is non-empty.
            val dialog = ExitDialog(this@PaymentActivity, cashierAdvice)
            // The two arguments passed to the leave callback are ignored here.
            dialog.configButtons(SdkConfig.cashierColor, { _, _ ->
                WebReporter.reportPayAction("148")
                dialog.dismiss()
                finishByUser()
            }, {
                WebReporter.reportPayAction("147")
                dialog.dismiss()
            })
            exitDialog = dialog
        }
    }

    override val userAgentSuffix: String get() = " channel_pay"

    /**
     * Hands the lazy interceptor to the base class.
     */
    override val urlInterceptor2: UrlInterceptor? get() = urlInterceptor

    /**
     * After the base retry handling, the page is closed with status WEB_ERROR as RESULT_OK, so the
     * caller sees an error status rather than a cancel.
     */
    override fun onRetry() {
        super.onRetry()
        // 网页异常，返回错误码给商户端
        setResult(RESULT_OK, Intent().putExtra("status", "WEB_ERROR"))
        finish()
    }

    // 返回按键回调
    override fun onBackPressed() {
        // Reported on every back press, before deciding whether to navigate back or exit.
        WebReporter.reportPayAction("106")
        // 已收到支付结果时不再回退网页，直接走退出流程
        if (webView?.canGoBack() == true && !payResultReceived) {
            LogUtil.debug("canGoBack true")
            webView?.goBack()
        } else {
            LogUtil.debug("canGoBack false")
            requestExit()
        }
    }

    // 创建函数回调
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The report code differs by whether a result has arrived, but both branches then take the
        // same exit path.
        setCloseAction {
            if (payResultReceived) {
                WebReporter.reportPayAction("122")
            } else {
                WebReporter.reportPayAction("105")
            }
            requestExit()
        }
    }

    override fun onWebPageStarted(url: String) {
        super.onWebPageStarted(url)
        try {
            val parse = Uri.parse(url)
            val result = parse.getQueryParameter("bigoPayResult")
            // Overwritten on every page start. A later page without the parameter sets the flag
            // back to false. For example, a URL whose result parameter is "true" and whose status
            // is "SUCCESS" gives true and "SUCCESS".
            payResultReceived = if (result == "true") {
                payStatus = parse.getQueryParameter("status")
                true
            } else {
                false
            }
        } catch (e: Exception) {
            // A parse failure leaves the flag and status unchanged.
            e.printStackTrace()
        }
    }

    private class ResultURLInterceptor : UrlInterceptor {

        /**
         * Both markers are matched with contains anywhere in the URL. The close URL is tested
         * first, so a close URL that also carries the result parameter finishes the page instead
         * of reloading it.
         */
        override fun handleUrl(url: String, activity: Activity?, webView: WebView): Boolean {
            val returnPrefix = "https://h5-static.payment.example/closeweb"
            val intervalPrefix = "bigoPayResult=true"
            // 页面支付跳转
            if (url.contains(returnPrefix)) {
                // 提取出status参数
                val uri = Uri.parse(url)
                val payStatus = uri.getQueryParameter("status")
                LogUtil.debug("PaymentActivity_finish $payStatus")
                // Finishes straight from the URL's status, skipping the exit dialog and the
                // payResultReceived flag.
                activity!!.setResult(Activity.RESULT_OK, Intent().putExtra("status", payStatus))
                activity.finish()
                return true
            } else if (url.contains(intervalPrefix)) {
                // 触发中间页跳转
                webView.loadUrl(url + "&lang=${LocaleUtil.getLanguage(SdkConfig.context)}")
                // Reloads the result URL with the current language appended as a lang parameter,
                // and reports it as handled.
                return true
            } else {
                // Returning false leaves any other URL to be handled elsewhere.
                return false
            }
        }
    }
}
