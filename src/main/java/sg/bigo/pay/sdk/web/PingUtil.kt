/*
 * Probes a host asynchronously and records whether it is reachable in shared storage. Each probe
 * updates a single fail count held through WebUrlHelper, shared across all hosts. It also writes a
 * timestamp under that host's success or fail key, removing the opposite key. Reachable results
 * reset the count to zero, and unreachable results add one. Callers learn nothing directly; they
 * read the outcome later through WebUrlHelper.
 */
package sg.bigo.pay.sdk.web

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import sg.bigo.pay.sdk.base.utils.LogUtil
import sg.bigo.pay.sdk.base.utils.SpUtil

/**
 * 域名连通性检测
 */
object PingUtil {

    /**
     * One client is built on first use and shared by all pings. Only the connect timeout is set,
     * to 5000 ms.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().run {
            connectTimeout(5000, TimeUnit.MILLISECONDS)
            build()
        }
    }

    fun ping(host: String) {
        val request: Request = Request.Builder()
                .url("https://$host/bigo_pay_ping")
                .build()
        // enqueue returns at once. The callbacks below run later, off the caller's thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {

                // Network failure, such as a timeout or DNS error, counts the same as a bad status
                // code below.
                val failCount = WebUrlHelper.getFailCount() + 1
                LogUtil.info("payOverWall-web ping back host:$host failed, fail count: $failCount")
                WebUrlHelper.setFailCount(failCount)

                // 标记不可用标识
                SpUtil.putLong(WebUrlHelper.getFailKey(host), System.currentTimeMillis());
                SpUtil.remove(WebUrlHelper.getSuccessKey(host));
            }

            override fun onResponse(call: Call, response: Response) {
                val statusCode = response.code()
                // The body is never read, so it is closed right away to release the connection.
                response.body()?.close()
                // A 404 still proves the host answered, so it counts as reachable just like a 200.
                if (statusCode == 200 || statusCode == 404) {
                    LogUtil.info("payOverWall-web ping back host:$host success. code:$statusCode")
                    WebUrlHelper.setFailCount(0)
                    // 标记可用标识
                    SpUtil.putLong(WebUrlHelper.getSuccessKey(host), System.currentTimeMillis());
                    SpUtil.remove(WebUrlHelper.getFailKey(host));
                } else {
                    val failCount = WebUrlHelper.getFailCount() + 1
                    LogUtil.info("payOverWall-web ping back host:$host failed, fail count: $failCount code:$statusCode")
                    WebUrlHelper.setFailCount(failCount)

                    // 标记不可用标识
                    SpUtil.putLong(WebUrlHelper.getFailKey(host), System.currentTimeMillis());
                    SpUtil.remove(WebUrlHelper.getSuccessKey(host));
                }
            }
        })
    }
}
