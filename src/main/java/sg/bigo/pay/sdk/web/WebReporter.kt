/*
 * Builds flat string maps for web-page, SDK and payment analytics events and sends each through
 * SdkConfig.reportEvent under one fixed event id. Page events follow one pattern: event-specific
 * fields, then host and path taken from the URL, then device and merchant fields from
 * attachCommonParams. reportPayAction differs: its action comes from the caller, it carries
 * session identifiers and a payment flow code, and empty optional arguments are left out rather
 * than sent as blank values.
 */
package sg.bigo.pay.sdk.web

import android.net.Uri
import android.os.Build
import android.text.TextUtils
import sg.bigo.pay.sdk.base.utils.NetworkUtils
import sg.bigo.pay.sdk.base.utils.SdkConfig
import java.net.URL

object WebReporter {

    /**
     * Every page event shares action "200" and is told apart by "result": 0 SDK version, 1 loaded,
     * 2 error, 3 load time, 4 first URL load, 5 started, 6 pay load.
     */
    fun reportPageLoaded(url: String, loadTime: Long) {
        val event = HashMap<String, String>()
        event["action"] = "200"
        event["load_time"] = loadTime.toString()
        event["format_url"] = formatUrl(url)
        event["url"] = url
        event["time"] = System.currentTimeMillis().toString()
        event["result"] = "1"
        attachUrlParts(url, event)
        attachCommonParams(event)
        sendEvent(event)
    }

    fun reportPageLoadTime(url: String, loadTime: Long) {
        val event = HashMap<String, String>()
        event["action"] = "200"
        event["load_time"] = loadTime.toString()
        event["format_url"] = formatUrl(url)
        event["url"] = url
        event["time"] = System.currentTimeMillis().toString()
        event["result"] = "3"
        attachUrlParts(url, event)
        attachCommonParams(event)
        sendEvent(event)
    }

    fun reportPageError(url: String, loadTime: Long, errorCode: Int, errorDesc: String) {
        val event = HashMap<String, String>()
        event["action"] = "200"
        event["load_time"] = loadTime.toString()
        event["format_url"] = formatUrl(url)
        event["url"] = url
        event["error_code"] = errorCode.toString()
        event["error_desc"] = errorDesc
        event["time"] = System.currentTimeMillis().toString()
        event["result"] = "2"
        attachUrlParts(url, event)
        attachCommonParams(event)
        sendEvent(event)
    }

    fun reportPageStarted(url: String) {
        val event = HashMap<String, String>()
        event["action"] = "200"
        event["format_url"] = formatUrl(url)
        event["url"] = url
        event["time"] = System.currentTimeMillis().toString()
        event["result"] = "5"
        attachUrlParts(url, event)
        attachCommonParams(event)
        sendEvent(event)
    }

    /**
     * Unlike the other page events, time comes from the caller and no host or path fields are
     * attached.
     */
    fun reportFirstLoadUrl(url: String, time: Long, loadTime: Long) {
        val event = HashMap<String, String>()
        event["action"] = "200"
        event["load_time"] = loadTime.toString()
        event["format_url"] = formatUrl(url)
        event["url"] = url
        event["time"] = time.toString()
        event["result"] = "4"
        attachCommonParams(event)
        sendEvent(event)
    }

    /**
     * Sets the device fields inline rather than through attachCommonParams, so no source or
     * preload field is sent.
     */
    fun reportPayLoad(time: Long, loadTime: Long) {
        val event = HashMap<String, String>()
        event["action"] = "200"
        event["time"] = time.toString()
        event["load_time"] = loadTime.toString()
        event["result"] = "6"
        event["version"] = SdkConfig.sdkVersion
        event["source_terminal"] = "0"
        event["net_type"] = networkState
        event["mobile_model"] = deviceModel
        sendEvent(event)
    }

    /**
     * Same fields as reportPayLoad except load_time.
     */
    fun reportSdkVersion(time: Long) {
        val event = HashMap<String, String>()
        event["action"] = "200"
        event["time"] = time.toString()
        event["result"] = "0"
        event["version"] = SdkConfig.sdkVersion
        event["source_terminal"] = "0"
        event["net_type"] = networkState
        event["mobile_model"] = deviceModel
        sendEvent(event)
    }

    fun reportPayAction(
        action: String,
        dialogStatus: String = "",
        payResult: String = "",
        failMsg: String = "",
        cardOperation: String = ""
    ) {
        // Copying the map literal into a HashMap makes it mutable, so the optional fields below
        // can be added.
        val event = HashMap<String, String>(
            mapOf(
                "action" to action,
                "source" to SdkConfig.merchantId,
                "source_uid" to SdkConfig.userId,
                "token" to SdkConfig.token,
                "main_channel_id" to SdkConfig.mainChannelId,
                "source_terminal" to "0",
                "payment_flow" to paymentFlow
            )
        )
        // Defaults are empty strings, so an omitted argument adds no key; reportPayAction("x",
        // payResult = "ok") sends pay_result but no cancel_payment_result, fail_msg or
        // card_operation.
        if (dialogStatus.isNotEmpty()) {
            event["cancel_payment_result"] = dialogStatus
        }
        if (payResult.isNotEmpty()) {
            event["pay_result"] = payResult
        }
        if (failMsg.isNotEmpty()) {
            event["fail_msg"] = failMsg
        }
        if (cardOperation.isNotEmpty()) {
            event["card_operation"] = cardOperation
        }
        sendEvent(event)
    }

    private fun sendEvent(event: HashMap<String, String>) {
        // Every event in this object goes out under this one id; the action and result fields tell
        // the events apart.
        sg.bigo.pay.sdk.base.utils.SdkConfig.reportEvent("07030015", event)
    }

    /**
     * Read on each access, so every event carries the network type at send time.
     */
    private val networkState: String
        get() = NetworkUtils.getNetworkType()

    private val deviceModel: String
        get() = Build.BRAND + " " + Build.MODEL

    private val paymentFlow: String
        get() {
            // Any unmatched payment flow mode reports an empty string; the key is always present.
            return when (SdkConfig.paymentFlowMode) {
                "SDK_CASHIER" -> "0"
                "H5_CASHIER" -> "1"
                "H5_CHANNEL_FLOW" -> "2"
                "SDK_CHANNEL_FLOW" -> "3"
                "H5_CASHIER_CUSTOM" -> "5"
                "SDK_CASHIER_CUSTOM" -> "4"
                else -> ""
            }
        }

    // Reduces a URL to host + path; on parse failure the (possibly prefixed) input is returned.
    private fun formatUrl(url: String?): String {
        if (TextUtils.isEmpty(url)) {
            return ""
        }
        var current = url ?: ""
        try {
            if (!current.startsWith("http://") && !current.startsWith("https://")) {
                current = "http://$current"
            }
            val parsedUrl = URL(current)
            current = parsedUrl.host + parsedUrl.path
        } catch (ignored: Exception) {
        }
        return current
    }

    private fun attachUrlParts(url: String, target: MutableMap<String, String>) {
        // Uri.parse does not validate, so a string with no scheme gives a null host and only the
        // path key is set.
        try {
            val uri = Uri.parse(url)
            val host = uri.host
            val path = uri.path
            if (host != null) {
                target["host"] = host
            }
            if (path != null) {
                target["path"] = path
            }
        } catch (ignored: Exception) {
        }
    }

    private fun attachCommonParams(target: MutableMap<String, String>) {
        target["version"] = SdkConfig.sdkVersion
        target["source_terminal"] = "0"
        target["net_type"] = networkState
        target["mobile_model"] = deviceModel
        target["source"] = SdkConfig.merchantId
        target["preload"] = if (SdkConfig.debugEnabled) "1" else "0"
    }
}
