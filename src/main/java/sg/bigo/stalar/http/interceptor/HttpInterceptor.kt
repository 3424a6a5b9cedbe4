/*
 * Adds a fixed set of common headers to every outgoing OkHttp request, covering platform, account,
 * location, language, currency, device, version, security packet, B3 tracing and channel. A header
 * the caller already set is always kept. In debug mode it also times the downstream call and
 * copies the request and response into an HttpLog. That log is posted to a main-looper handler,
 * which prints it as one block.
 */
package sg.bigo.stalar.http.interceptor

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Base64
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import sg.bigo.common.AppContext
import sg.bigo.sdk.antisdk.AntiSdkClient
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.accountCookie
import sg.bigo.stalar.accountId
import sg.bigo.stalar.accountOpenId
import sg.bigo.stalar.appVersionCode
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.http.RequestMonitor
import sg.bigo.stalar.util.ChannelUtil
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.UserUtil
import sg.bigo.stalar.util.Utils
import sg.bigo.stalar.util.location.LocationUtils
import java.nio.charset.Charset

internal class HttpInterceptor : Interceptor {
    companion object {
        private const val TAG = "log-http"

        /**
         * All printing happens in this handler, one message at a time, so the line blocks of two
         * concurrent calls never interleave.
         */
        private val logHandler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // Messages that carry no HttpLog are ignored.
                val log = msg.obj as? HttpLog ?: return
                SLog.debugShort(TAG, "              ")
                SLog.debugShort(TAG, "              ")
                SLog.debugShort(TAG, "              ")
                SLog.debugShort(TAG, "--------------------Start--------------------------")
                log.request?.run {
                    SLog.debugShort(TAG, "request  >>>>>  $url")
                    SLog.debugShort(TAG, "request  >>>>>  $method")
                    if (headers.isNotEmpty()) {
                        SLog.debugShort(TAG, "request  >>>>>  headers start")
                        headers.entries.forEach {
                            SLog.debugShort(TAG, "       ${it.key}:${it.value}")
                        }
                        SLog.debugShort(TAG, "request  >>>>>  headers end")
                    }
                    if (body.isNotEmpty()) {
                        SLog.debugShort(TAG, "request  >>>>>  request body:")
                        SLog.debugShort(TAG, "       ${body}")
                    }
                }
                log.response?.let {
                    // hasBody does not reflect the HTTP status code.
                    if (it.hasBody) {
                        SLog.debugShort(TAG, "              ")
                        SLog.debugShort(TAG, "response <<<<<  code=${it.code} message=${it.message}")
                        SLog.debugShort(TAG, "response <<<<<  ${it.body}")
                    } else {
                        SLog.debugShort(TAG, "              ")
                        SLog.debugShort(TAG, "response <<<<<  responseBody is null.")
                    }
                }
                // Both times come from elapsedRealtime, which is monotonic, so a change to the
                // wall clock cannot make the duration negative.
                SLog.debugShort(TAG, "--------------------End ${log.endTime - log.startTime}ms--------------------------")
                SLog.debugShort(TAG, "              ")
                SLog.debugShort(TAG, "              ")
                SLog.debugShort(TAG, "              ")
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        RequestMonitor.instance.onRequestStart(request.url().toString())
        val newRequestBuilder = request.newBuilder()
        // Every check reads the original request, not the builder, so a value supplied by the
        // caller is never overwritten; builder.header replaces any earlier value with the same
        // name.
        if (request.header("X-Platform") == null) {
            newRequestBuilder.header("X-Platform", "1")
        }
        if (request.header("bigo-cookie") == null) {
            addHeader(newRequestBuilder, "bigo-cookie", accountCookie)
        }
        if (request.header("X-Openid") == null) {
            addHeader(newRequestBuilder, "X-Openid", accountOpenId)
        }
        if (request.header("X-CountryId") == null) {
            addHeader(
                newRequestBuilder,
                "X-CountryId",
                LocationUtils.getLocationCountryCode(AppContext.getContext(), true) ?: ""
            )
        }
        if (request.header("X-IpCountry") == null) {
            addHeader(newRequestBuilder, "X-IpCountry", LocationUtils.getIpCountryCode())
        }
        if (request.header("X-RealCountry") == null) {
            addHeader(
                newRequestBuilder,
                "X-RealCountry",
                LocationUtils.getLocationCountryCode(AppContext.getContext()) ?: ""
            )
        }
        if (request.header("X-Client-Lang") == null) {
            addHeader(newRequestBuilder, "X-Client-Lang", LocationUtils.getDefaultLanguageCode())
        }
        if (request.header("X-Currency") == null) {
            addHeader(newRequestBuilder, "X-Currency", UserUtil.getUserCurrency())
        }
        if (request.header("bigo-appid") == null) {
            addHeader(newRequestBuilder, "bigo-appid", 82.toString())
        }
        if (request.header("bigo-uid") == null) {
            addHeader(newRequestBuilder, "bigo-uid", accountId)
        }
        if (request.header("bigo-device-id") == null) {
            addHeader(newRequestBuilder, "bigo-device-id", DeviceInfo.getDeviceId())
        }
        if (request.header("bigo-client-version") == null) {
            addHeader(
                newRequestBuilder,
                "bigo-client-version",
                appVersionCode.toString()
            )
        }
        if (request.header("bigo-sec-packet") == null) {
            // A null packet from loadBytes is sent as an empty header rather than omitted; NO_WRAP
            // keeps the Base64 text on one line, since a line break is not allowed inside a header
            // value.
            val packet = AntiSdkClient.getInstance().loadBytes(accountId)
            val packetStr = if (packet == null) "" else Base64.encodeToString(packet, Base64.NO_WRAP)
            addHeader(newRequestBuilder, "bigo-sec-packet", packetStr)
        }
        RequestMonitor.instance.onRequestEnd(request.url().toString())
        if (request.header("bigo-sec-encode-type") == null) {
            addHeader(newRequestBuilder, "bigo-sec-encode-type", "3")
        }
        if (request.header("X-B3-TraceId") == null) {
            // A trace id is generated only when the caller did not supply one, so a
            // caller-provided trace is carried through unchanged.
            val traceId = generateTraceId()
            addHeader(newRequestBuilder, "X-B3-TraceId", traceId)
        }
        if (request.header("X-B3-SpanId") == null) {
            // A null result from randomHex produces an empty span id.
            addHeader(newRequestBuilder, "X-B3-SpanId", Utils.randomHex(16) ?: "")
        }
        if (request.header("X-B3-Sampled") == null) {
            addHeader(newRequestBuilder, "X-B3-Sampled", "1")
        }
        if (request.header("Channel") == null) {
            addHeader(newRequestBuilder, "Channel", ChannelUtil.getChannel())
        }
        val newRequest = newRequestBuilder.build()

        val log = HttpLog()
        // Outside debug mode nothing is timed, copied or posted, so logging adds no work to
        // release traffic.
        val isDebug = !isReleaseBuild || DeviceInfo.debugEnabled
        if (isDebug) {
            log.startTime = SystemClock.elapsedRealtime()
        }
        // The timing spans the whole rest of the chain, including later interceptors and the
        // network round trip.
        val response = chain.proceed(newRequest)
        if (isDebug) {
            // response.request() is the request that produced this response, which may differ from
            // newRequest after redirects or later interceptors.
            log.request = buildRequestSnapshot(response.request())
            log.response = buildResponseSnapshot(response)
            log.endTime = SystemClock.elapsedRealtime()
            logHandler.sendMessage(Message.obtain().apply { obj = log })
        }

        return response
    }

    /**
     * The headers go into a HashMap, so when a name repeats, only the last value survives.
     */
    private fun buildRequestSnapshot(request: Request): RequestSnapshot {
        val headers: HashMap<String, String> = HashMap()
        request.headers().let { h -> for (i in 0 until h.size()) headers[h.name(i)] = h.value(i) }
        val body = request.body()
        // Only POST bodies are written out and decoded as UTF-8; every other method gets an empty
        // string, and the handler skips an empty body.
        val bodyStr = if (request.method().equals("POST", ignoreCase = true) && body != null) {
            val buffer = Buffer()
            body.writeTo(buffer)
            buffer.readString(Charset.forName("UTF-8"))
        } else ""
        return RequestSnapshot(request.url().toString(), request.method(), headers, bodyStr)
    }

    private fun buildResponseSnapshot(response: Response): ResponseSnapshot {
        val responseBody: ResponseBody? = response.body()
        return if (responseBody != null) {
            val source = responseBody.source()
            // Requesting Long.MAX_VALUE loads the whole body into the source's buffer, and the
            // clone is read instead, so the original bytes stay unread for the code that receives
            // the response.
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            val buffer = source.buffer().clone()
            ResponseSnapshot(true, response.code(), response.message(), buffer.readString(Charset.forName("UTF-8")))
        } else {
            ResponseSnapshot(false, null, null, null)
        }
    }

    /**
     * A null value leaves the header out entirely, while an empty string still sets it.
     */
    private fun addHeader(builder: Request.Builder, key: String, value: String?) {
        if (value != null)
            builder.header(key, value)
    }

    // Device id cut or zero-padded to 14 chars, followed by a random part and the current time in millis.
    private fun generateTraceId(): String {
        val deviceId = DeviceInfo.getDeviceId()
        val timeStr = System.currentTimeMillis().toString()
        val randomHex = Utils.randomHex(5)
        val randomPrefix = randomHex + timeStr
        return when {
            // For example, a 20-character device id keeps only its first 14 characters.
            deviceId.length > 14 -> deviceId.substring(0, 14) + randomPrefix
            // For example, with "abc123", the format becomes "%1$08d", 0 formats as "00000000",
            // and the prefix is "abc12300000000".
            deviceId.length < 14 -> deviceId + String.format("%1\$0" + (14 - deviceId.length) + "d", 0) + randomPrefix
            else -> deviceId + randomPrefix
        }
    }
}
