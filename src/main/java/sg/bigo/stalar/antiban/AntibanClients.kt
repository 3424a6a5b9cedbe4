package sg.bigo.stalar.antiban

import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import sg.bigo.overwall.config.IDomainFrontingRequestClient
import sg.bigo.overwall.config.IHttpRequestCallback
import sg.bigo.overwall.config.IHttpRequestClient
import sg.bigo.stalar.http.httpClient

private val seq = AtomicInteger()

private fun send(request: Request, callback: IHttpRequestCallback) {
    httpClient.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) = callback.onFail()
        override fun onResponse(call: Call, response: Response) {
            val body = response.use { if (it.isSuccessful) it.body()?.string() else null }
            if (body != null) callback.onSuccess(body) else callback.onFail()
        }
    })
}

/** Posts the overwall config request to its url. */
class AntibanHttpClient : IHttpRequestClient() {
    override fun post(url: String, req: String, callback: IHttpRequestCallback) =
        send(Request.Builder().url(url).post(RequestBody.create(MediaType.parse("application/json"), req)).build(), callback)

    override fun seqId() = seq.incrementAndGet()
}

/** Posts to https://domain/uri with the real host in the Host header (domain fronting). */
class DomainFrontingClient : IDomainFrontingRequestClient() {
    override fun post(host: String, domain: String, uri: String, key: String, contentType: String, callback: IHttpRequestCallback) =
        send(Request.Builder().url("https://$domain$uri").header("Host", host)
            .post(RequestBody.create(MediaType.parse(contentType), key)).build(), callback)

    override fun seqId() = seq.incrementAndGet()
}
