/*
 * Fetches the preload config for a merchant from the given host over HTTPS and turns the JSON
 * reply into HostConfig objects. The request is enqueued on OkHttp, so both callbacks run on an
 * OkHttp background thread, not on the calling thread. Network errors, empty bodies, non-200
 * result codes and parse errors all end in onFailure with a short message. Only a parsed reply
 * with code 200 reaches onResponse.
 */
package sg.bigo.pay.sdk.web.preload

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import sg.bigo.pay.sdk.base.utils.LogUtil

class PreloadRequestHelper {

    /**
     * One client per helper instance; PreloadManager keeps a single lazily created helper, so all
     * of its preload requests share this client.
     */
    private val client: OkHttpClient = OkHttpClient()

    fun requestPreloadConfig(
        urlHost: String,
        merchantPreloadId: String,
        onResponse: (hostConfigs: List<HostConfig>) -> Unit,
        onFailure: (message: String) -> Unit
    ) {
        // merchantPreloadId is inserted into the query as given, without URL encoding.
        val url = "https://$urlHost/checkout-preload/getPreloadConfig?merchantPreloadId=$merchantPreloadId"
        LogUtil.debug("getPreloadConfig start url:$url")
        val request = Request.Builder().url(url).build()
        client.newCall(request)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    LogUtil.error("getPreloadConfig fail:$url \$ e:$e")
                    onFailure("request fail")
                }

                // Called for any HTTP status, so the body of an error response also goes to
                // parseResponse; success is decided only by the JSON code field.
                override fun onResponse(call: Call, response: Response) {
                    val res = response.body()?.string()
                    LogUtil.debug("getPreloadConfig success:$url res:$res")
                    parseResponse(res, onResponse, onFailure)
                }
            })
    }

    private fun parseResponse(
        res: String?,
        onResponse: (hostConfigs: List<HostConfig>) -> Unit,
        onFailure: (message: String) -> Unit
    ) {
        if (res.isNullOrEmpty()) {
            onFailure("res is null or empty")
            return
        }
        runCatching {
            val resultJson = JSONObject(res)
            val resultCode = resultJson.optInt("code")
            // A missing or non-numeric code reads as 0 and takes the failure branch.
            if (resultCode == 200) {
                val dataJsonArr = resultJson.optJSONArray("data")
                val dataConfig = arrayListOf<HostConfig>()
                // A missing data array yields an empty list, which onResponse still receives.
                dataJsonArr?.let { hostConfigArr ->
                    for (i in 0 until hostConfigArr.length()) {
                        // Entries that are not JSON objects are skipped rather than aborting the
                        // whole reply; pages are handled the same way.
                        val hostConfig = hostConfigArr.optJSONObject(i) ?: continue
                        val host = hostConfig.optString("host") ?: ""
                        val versionCode = hostConfig.optInt("versionCode")
                        val pageCfg = arrayListOf<ConfigPage>()
                        hostConfig.optJSONArray("pages")?.let { pageArr ->
                            for (j in 0 until pageArr.length()) {
                                val page = pageArr.optJSONObject(j) ?: continue
                                val whiteListHosts = arrayListOf<String>()
                                page.optJSONArray("whiteListHost")?.let { whiteListHostsArr ->
                                    for (k in 0 until whiteListHostsArr.length()) {
                                        whiteListHosts.add(whiteListHostsArr.optString(k))
                                    }
                                }
                                val url = page.optString("url")
                                // These keys must match what PreloadManager.loadCacheConfigMap
                                // reads back, including the "resoureCdn" spelling.
                                val resoureCdn = page.optString("resoureCdn")
                                val configPage = ConfigPage(url, resoureCdn, whiteListHosts)
                                pageCfg.add(configPage)
                            }
                        }
                        dataConfig.add(HostConfig(host, versionCode, pageCfg))
                    }
                }
                // onResponse runs inside runCatching, so an exception thrown by the callback
                // itself is also reported through onFailure as a JSON error.
                onResponse.invoke(dataConfig)
            } else {
                val message = resultJson.optString("message")
                onFailure("code: $resultCode, message: $message")
            }
        }.getOrElse {
            it.printStackTrace()
            onFailure("jsonObject Exception")
        }
    }
}
