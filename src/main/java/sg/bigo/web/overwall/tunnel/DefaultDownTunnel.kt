/*
 * Fetches web resources over the shared HttpClientHolder client. get blocks and wraps the response
 * stream in an InterceptResponse. post sends a JSON or form body asynchronously and answers
 * through a DownloadCallback. Both write the HTTP status or error text into the given
 * ReportParams, and a successful get also starts a background DNS lookup reported with the fetch
 * timing.
 */
package sg.bigo.web.overwall.tunnel

import android.net.Uri
import android.os.SystemClock
import java.io.IOException
import java.net.InetAddress
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import sg.bigo.web.agency.InterceptResponse
import sg.bigo.web.agency.WebkitExecutor
import sg.bigo.web.jsbridge.core.WebPageTrack
import sg.bigo.web.report.WebReporter
import sg.bigo.web.report2.ReportParams
import sg.bigo.web.utils.logError
import sg.bigo.web.utils.logInfo

class DefaultDownTunnel : DownTunnel {

  /**
   * A null url, an invalid header or a network IOException from execute all end as a null result
   * here.
   */
  override fun get(url: String?, method: String?, headers: Map<String, String>?, body : ByteArray?, downloadType : Int, stat: ReportParams, reporter: WebReporter?, tracker: WebPageTrack?): InterceptResponse? {
    try {
      logInfo("HttpDownTunnel.get request start = $url")
      if (url != null) {
        return fetchSync(url, headers, stat, reporter, tracker)
      }
      return null
    } catch (e: Exception) {
      logError("HttpDownTunnel.get.Exception " + e.message)
      e.printStackTrace()
      return null
    }
  }

  /**
   * Exceptions thrown while the request is being built reach the callback as null. Failures after
   * enqueueing come through the OkHttp callback instead.
   */
  override fun post(url: String?, method: String?, headers: Map<String, String>?, body: ByteArray?, downloadType: Int, stat: ReportParams, callback: DownloadCallback, reporter: WebReporter?, tracker: WebPageTrack?) {
    try {
      logInfo("HttpDownTunnel.post request start = $url")
      if (url != null) {
        this.postAsync(url, headers, body, stat, callback)
      }
    } catch (e: Exception) {
      logError("HttpDownTunnel.post.Exception " + e.message)
      e.printStackTrace()
      callback.onResult(null)
    }
  }

  private fun fetchSync(url: String, headers: Map<String, String>?,
                        stat: ReportParams, reporter: WebReporter?,
                        tracker: WebPageTrack?): InterceptResponse? {
    val elapsedRealTime = SystemClock.elapsedRealtime()
    val builder = Headers.Builder()
    headers?.forEach {
      builder.add(it.key, it.value)
    }
    val response = HttpClientHolder.client
        .newCall(Request.Builder().url(url).headers(builder.build()).build()).execute()
    val responseHeaders = response.toHeaderMap()
    stat.statusCode = response.code().toString()
    // isSuccessful covers only 2xx codes. Because the client does not follow redirects, a 3xx
    // lands in the else branch, records its message and gives null.
    if (response.isSuccessful) {
      htmlTrack(url, elapsedRealTime, reporter, tracker)
      logInfo("HttpDownTunnel.download result ok = $url")
      // The open body stream is handed over without closing the response, so the reader of the
      // InterceptResponse owns it. The inner return exits fetchSync.
      return response.body()?.byteStream()?.let {
        return InterceptResponse(it, response.code().toLong(), responseHeaders)
      }
    } else {
      logError("HttpDownTunnel.download result fail = $url")
      stat.errorMsg = response.message()
      response.close()
      return null
    }
  }

  private fun postAsync(url: String, headers: Map<String, String>?, body: ByteArray?, stat: ReportParams, callback: DownloadCallback) {
    val builder = Headers.Builder()
    headers?.forEach {
      builder.add(it.key, it.value)
    }
    // The type is read only under the exact key "content-type" and defaults to form encoding.
    var contentType: String = "application/x-www-form-urlencoded"
    headers?.get("content-type")?.let {
      contentType = it
    }
    if (body == null) {
      callback.onResult(null)
      return
    }
    body?.let {
      // Only JSON and form bodies are sent; any other content type gets no response.
      var body: RequestBody? = null
      if (contentType.contains("json")) {
        body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String(it))
      } else if (contentType.contains("form")) {
        val formStr = String(it)
        val params = parseForm(formStr)
        val formBuilder = FormBody.Builder()
        params.forEach { p ->
          formBuilder.addEncoded(p.key, p.value)
        }
        body = formBuilder.build()
      }
      if (body != null) {
        HttpClientHolder.client.newCall(Request.Builder().url(url)
            .headers(builder.build())
            .post(body!!).build()).enqueue(object : Callback {

          // This runs on an OkHttp worker thread, so the callback and the stat updates happen off
          // the caller's thread.
          override fun onFailure(call: Call, e: IOException) {
            stat.errorMsg = e.toString()
            callback.onResult(null)
          }

          override fun onResponse(call: Call, response: Response) {
            logInfo("HttpDownTunnel.response = $response")
            val responseHeaders = response.toHeaderMap()
            stat.statusCode = response.code().toString()
            response.body()?.byteStream()?.let {
              callback.onResult(InterceptResponse(it, response.code().toLong(), responseHeaders))
              return
            }
            callback.onResult(null)
            return
          }
        })
        return
      }
      callback.onResult(null)
    }
  }

  private fun Response.toHeaderMap(): HashMap<String, String>{
    val headers = this.headers()
    val size = headers.size()
    val responseHeaders = HashMap<String, String>()
    for (i in 0 until size) {
      val name = headers.name(i)
      // OkHttp's get returns the last value for a name, so repeated headers such as several
      // Set-Cookie lines keep only the last value.
      responseHeaders[name] = headers.get(name).toString()
    }
    return responseHeaders
  }

  /**
   * "a=1&b=&c&x=1=2" gives a=1, b="" and x=1, and drops c because it has no "=". A repeated key
   * keeps its last value.
   */
  private fun parseForm(form: String): Map<String, String> {
    val pairs = form.split("&")
    val formMap = LinkedHashMap<String, String>()
    pairs.forEach {
      it.split("=").takeIf { it.isNotEmpty() && it.size > 1 }
          ?.apply {
            formMap[get(0)] = get(1)
          }
    }
    return formMap
  }

  private fun htmlTrack(resUrl: String, startTime : Long, reporter: WebReporter?, tracker: WebPageTrack?){
    // Both times are taken before the DNS lookup, so the lookup is left out of the reported fetch
    // duration.
    val htmlEndFetch = SystemClock.elapsedRealtime()
    val currentTime = System.currentTimeMillis()
    // Resolves the page host in the background and reports its addresses together with the load timings.
    WebkitExecutor.execute {
      try{
        val uri: Uri? = Uri.parse(resUrl) ?: return@execute
        if (uri!!.host.isNullOrBlank()) {
          return@execute
        }
        val ips = ArrayList<String>()
        val addresses = InetAddress.getAllByName(uri.host)
        if (addresses != null) {
          val size = addresses.size
          for (i in 0 until size) {
            ips.add(addresses[i].hostAddress)
          }
        }
        // Sends the addresses as text like "[a, b]", the first address or "", and the fetch
        // duration. The time since the tracker's loadStartTime is sent too, or 0 without a
        // tracker. A failed lookup is swallowed and nothing is reported.
        reporter?.reportDnsResult(resUrl, ips.toString(),
            if (ips.isEmpty()) "" else ips.first(), currentTime, htmlEndFetch - startTime,
            (tracker?.run{System.currentTimeMillis() - loadStartTime}) ?: 0 )
      }catch (ignore : Throwable){}

    }
  }
}
