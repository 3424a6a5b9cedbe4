/*
 * Sends the two advice HTTP calls with OkHttp: a POST that records a chosen advice id together
 * with the session token, and a GET that fetches advice for a language. Both are enqueued, so
 * their callbacks run on OkHttp worker threads and not on the caller's thread. The GET response
 * goes through handleAdviceResponse, which turns each outcome into a call of onResponse or
 * onFailure.
 */
package sg.bigo.pay.sdk.web.advice

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import sg.bigo.pay.sdk.base.utils.LogUtil
import sg.bigo.pay.sdk.base.utils.SdkConfig

class AdviceRequestHelper {
    private val jsonMediaType = MediaType.parse("application/json; charset=utf-8")
    /**
     * One client per helper; AdviceManager creates a single helper lazily, so its calls share this
     * client's connection pool.
     */
    private var client: OkHttpClient = OkHttpClient()

    fun addCashierAdvice(id: Int?) {
        // A null id sends nothing and is only logged.
        if (id == null) {
            LogUtil.debug("addCashierAdvice adviceId is null")
            return
        }
        // The host is taken from SdkConfig.backHost.
        val url = "https://${SdkConfig.backHost}/bigopay-checkout-access/v1/addCashierAdvice"
        // The body is {"adviceId": id, "token": ...}, with the token read from SdkConfig when the
        // call is made.
        val body = JSONObject()
            .put("adviceId", id)
            .put("token", SdkConfig.token)
            .toString()
        LogUtil.debug("addCashierAdvice start url:$url, adviceId:$id")
        val mediaType = jsonMediaType
        val requestBody = RequestBody.create(mediaType, body)
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()
        // The result is only logged; callers get no success or failure signal.
        client.newCall(request).enqueue(AddAdviceCallback(url))
    }

    fun getCashierAdvice(
        lang: String?,
        onResponse: (List<AdviceData>) -> Unit,
        onFailure: (String) -> Unit
    ) {
        // Chinese locales are requested as "cn"
        val langParam = if (lang != null && (lang.contains("zh") || lang.contains("ZH"))) "cn" else lang
        // For example "zh-TW" becomes "cn", "en" stays "en", and a null lang goes into the query
        // as the text "null".
        val url = "https://${SdkConfig.backHost}/bigopay-checkout-access/v1/getCashierAdvice?lang=$langParam"
        LogUtil.debug("getCashierAdvice start url:$url")
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtil.error("getCashierAdvice fail:$url $ e:$e")
                onFailure.invoke("request fail")
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body and closes it, so it can be read only once.
                val body = response.body()?.string()
                LogUtil.debug("getCashierAdvice success:$url res:$body")
                handleAdviceResponse(body, onResponse, onFailure)
            }

        })
    }

    class AddAdviceCallback(private val url: String) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            LogUtil.error("addCashierAdvice fail:$url $ e:$e")
        }

        override fun onResponse(call: Call, response: Response) {
            val body = response.body()?.string()
            LogUtil.debug("addCashierAdvice success:$url res:$body")
        }

    }

    private fun handleAdviceResponse(
        res: String?,
        onResponse: (List<AdviceData>) -> Unit,
        onFailure: (String) -> Unit
    ) {
        // Checks run in order: empty body, then JSON parsing, then code 200.
        if (res.isNullOrEmpty()) {
            onFailure.invoke("res is null or empty")
            return
        }
        try {
            val jsonObject = JSONObject(res)
            val code = jsonObject.optInt("code")
            if (code == 200) {
                val data = jsonObject.optJSONObject("data")
                // Stays empty when data or adviceList is missing, so a 200 without a list still
                // succeeds with an empty list, which AdviceManager then caches.
                var adviceList: MutableList<AdviceData> = mutableListOf()
                data?.let {
                    it.optJSONArray("adviceList")?.let { arr ->
                        adviceList = AdviceJsonCodec.parseAdviceList(arr)
                    }
                }
                onResponse.invoke(adviceList)
            } else {
                // Any code other than 200 fails with the server message, including a missing code,
                // which optInt reads as 0.
                onFailure.invoke("code: $code, message: ${jsonObject.optString("message")}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onFailure.invoke("jsonObject Exception")
        }
    }
}
