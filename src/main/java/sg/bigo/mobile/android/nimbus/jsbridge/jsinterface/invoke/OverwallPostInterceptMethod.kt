/*
 * Sends a page's POST request through the native resource engine for the "ajaxRequestAgency"
 * bridge call. handle marks the callback so its JS content is wrapped, then hands the work to
 * NimbusExecutor. There, handleMethodCall validates the parameters, rewrites the URL, sends the
 * request, and resolves with the status, the parsed body and the headers. A ResourceReport is
 * created once the request passes validation, and it is reported in finally whether the call
 * succeeds or fails.
 */
package sg.bigo.mobile.android.nimbus.jsbridge.jsinterface.invoke

import java.nio.charset.Charset
import org.json.JSONObject
import sg.bigo.mobile.android.nimbus.NimbusSettings
import sg.bigo.mobile.android.nimbus.core.ResourceRequest
import sg.bigo.mobile.android.nimbus.core.WebRequestBody
import sg.bigo.mobile.android.nimbus.jsbridge.BaseJSMethod
import sg.bigo.mobile.android.nimbus.jsbridge.JSBridgeCallbackImpl
import sg.bigo.mobile.android.nimbus.stat.report.ResourceReport
import sg.bigo.mobile.android.nimbus.stat.report.tryReport
import sg.bigo.mobile.android.nimbus.utils.putSafely
import sg.bigo.mobile.android.nimbus.utils.LogManager
import sg.bigo.mobile.android.nimbus.utils.NimbusExecutor
import sg.bigo.mobile.android.nimbus.utils.toJSONObject
import sg.bigo.mobile.android.nimbus.utils.toMap
import sg.bigo.web.jsbridge.core.BridgeResponse
import sg.bigo.web.jsbridge.core.JsResponder

class OverwallPostInterceptMethod(
    private val pageId: Int,
    private val nimbusConfig: NimbusSettings,
) : BaseJSMethod() {

    override fun getMethodName(): String = "ajaxRequestAgency"

    companion object {
        private const val TAG = "Nimbus_OverwallPostInterceptMethod"
    }

    override fun getReceiver(): String = methodName

    override fun handle(params: JSONObject, callback: JsResponder) {
        // The base handling runs first, on the calling thread, before the extra is set and the
        // work is queued.
        super.handle(params, callback)
        if (callback is JSBridgeCallbackImpl) {
            // should wrap js content
            callback.putExtra("wrap_js_content", "true")
        }
        // The request runs off the calling thread, so handle returns before the callback is
        // answered.
        NimbusExecutor.impl.execute { handleMethodCall(params, callback) }
    }

    private fun handleMethodCall(params: JSONObject, callback: JsResponder) {
        var resourceReport: ResourceReport? = null
        try {
            val url = params.optString("url")
            val jsonBody = params.optString("body")
            val headers = params.optString("headers")
            val method = params.optString("method")
            // Anything other than a non-empty URL with method POST (in any letter case) is
            // rejected as cancelled, and no report is created or sent.
            if (url.isNullOrEmpty() || method.isNullOrEmpty() || !"POST".equals(method, ignoreCase = true)) {
                callback.reject(BridgeResponse.cancelled())
                return
            }
            val resourceReportVal = ResourceReport(pageId, url, method, null)
            resourceReport = resourceReportVal

            val headersMap: Map<String, String> = if (headers.isNotEmpty()) {
                // The headers parameter is a JSON object encoded as a string. If it does not
                // parse, the exception is caught below and the call is rejected.
                JSONObject(headers).toMap()
            } else {
                emptyMap()
            }

            val body: ByteArray? =
                if (jsonBody.isNullOrEmpty()) null else jsonBody.toByteArray(Charsets.UTF_8)
            //Do url re-write
            val replacedUrl = nimbusConfig.rewriteUrl(url)
            resourceReportVal.replacedResUrl = replacedUrl
            // When there is no engine, the download type defaults to 0.
            resourceReportVal.downloadType = nimbusConfig.engine?.getPriority(replacedUrl) ?: 0
            val requestBuilder = ResourceRequest.ResourceRequestBuilder(replacedUrl)
            requestBuilder.setMethod(method)
            requestBuilder.setHeaders(headersMap)
            requestBuilder.setBody(body?.let {
                WebRequestBody.run { it.toRequestBody() }
            })
            val resourceResponse = nimbusConfig.createEngine().handle(requestBuilder.build())
            val jsonObject = JSONObject()
            jsonObject.putSafely("status", resourceResponse.statusCode)
            jsonObject.putSafely(
                "data",
                JSONObject(resourceResponse.body?.let { body ->
                    val charset = body.contentType()?.charset() ?: Charset.defaultCharset()
                    // The body is decoded with the charset from its content type, or with the
                    // platform default when none is given, and the result must itself be JSON. An
                    // absent body becomes an empty object, while a body that is not JSON throws
                    // and the call is rejected.
                    body.byteStream().bufferedReader(charset).use { it.readText() }
                } ?: "{}")
            )
            jsonObject.putSafely(
                "headers",
                resourceResponse.headers.toMap().toJSONObject()
            )
            callback.resolve(jsonObject)
        } catch (e: Throwable) {
            LogManager.logger.error(TAG, "handleMethodCall failed: ${e.message}", null)
            // The error message is stored on the report after rejecting, so the finally block
            // reports it along with the failure.
            callback.reject(BridgeResponse.fromException(e))
            resourceReport?.errorMsg = e.message
        } finally {
            resourceReport?.let {
                resourceReport!!.tryReport()
            }
        }
    }
}
