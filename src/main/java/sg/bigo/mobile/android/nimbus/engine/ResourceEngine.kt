package sg.bigo.mobile.android.nimbus.engine

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import sg.bigo.mobile.android.nimbus.core.ResourceRequest
import sg.bigo.mobile.android.nimbus.core.ResponseBodyImpl
import sg.bigo.mobile.android.nimbus.core.WebRequestBody.Companion.toOkHttpRequestBody
import sg.bigo.mobile.android.nimbus.core.WebResponse
import sg.bigo.mobile.android.nimbus.core.toWebResponseBody

/**
 * Loads a page's resources (async html, ajax agency). An app may set its own, e.g. one that goes
 * through the overwall tunnel; getPriority is the download type its reports carry.
 */
interface ResourceEngine {
    fun handle(request: ResourceRequest): WebResponse
    fun cancel(tag: String?)
    fun getPriority(url: String): Int
}

/**
 * The plain engine: one OkHttp call per request, tagged with the request's default tag so cancel
 * finds it.
 */
class OkHttpResourceEngine(private val client: OkHttpClient) : ResourceEngine {

    override fun handle(request: ResourceRequest): WebResponse {
        val okRequest = Request.Builder()
            .url(request.getUrl())
            .headers(request.getHeaders())
            .method(request.getMethod(), request.getBody()?.toOkHttpRequestBody())
            .tag(request.tag(Any::class.java))
            .build()
        val callClient = if (request.isFollowRedirects()) client else client.newBuilder().followRedirects(false).build()
        val response = callClient.newCall(okRequest).execute()
        val body = response.body()?.let { ResponseBodyImpl(it.contentType(), it.contentLength(), it.source()).toWebResponseBody() }
        return WebResponse(response.code(), response.message(), response.headers(), body, request)
    }

    override fun cancel(tag: String?) {
        val dispatcher = client.dispatcher()
        (dispatcher.queuedCalls() + dispatcher.runningCalls()).filter { it.request().tag() == tag }.forEach(Call::cancel)
    }

    override fun getPriority(url: String) = 0
}
