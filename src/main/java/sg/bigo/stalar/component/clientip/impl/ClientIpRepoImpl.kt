/*
 * Keeps the device's public IPv4 address as LiveData, seeded from the stored value. It queries one
 * randomly chosen URL from a pool of lookup URLs. updateHosts replaces the pool on the main
 * thread, fetches once, then refetches when the app comes to the foreground over an hour after the
 * last fetch. Replies are stored and posted to observers, while failures are counted per URL on
 * the main thread. A URL with ten failures joins the stored invalid set and is dropped from the
 * pool.
 */
package sg.bigo.stalar.component.clientip.impl

import android.app.Activity
import android.text.TextUtils
import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import sg.bigo.arch.mvvm.asLiveData
import sg.bigo.common.MainThreadUtils
import sg.bigo.stalar.clientip.ClientIpRepo
import sg.bigo.stalar.clientip.Ipv4Address
import sg.bigo.stalar.lifecycle.ActivityCallback
import sg.bigo.stalar.lifecycle.AppLifecycleManager
import sg.bigo.stalar.http.httpClient
import sg.bigo.stalar.util.SLog

class ClientIpRepoImpl : ClientIpRepo {

    private val ipUrlList = IpPrefs.ipUrlsCache.toMutableSet()
    /**
     * Failure count per URL, touched only on the main thread and never reset here.
     */
    private val ipUrlErrNum = mutableMapOf<String, Int>()

    private val ipInfoData = MutableLiveData(Ipv4Address.parseOrNull(IpPrefs.clientIpCache))
    private val ipInfo: LiveData<Ipv4Address?> = ipInfoData.asLiveData()

    /**
     * Updated even when fetchPublicIp returned early for lack of a URL.
     */
    private var lastFetchTime = 0L


    override fun updateHosts(ipUrls: Set<String>?) {
        // 由于 ipUrlList 为非线程安全的容器，必须在UI线程处理
        ipUrls?.let { MainThreadUtils.post { updateIpUrls(ipUrls) } }

        // The pool update above is posted, so this first fetch still draws from the pool as it
        // stood before.
        fetchPublicIp()
        lastFetchTime = System.currentTimeMillis()

        // 定时刷新公网ip
        // 应用启动时开始请求，应用在前台时间超过一个小时，再次触发
        AppLifecycleManager.registerCallback(object : ActivityCallback {
            override fun onForeground(activity: Activity) {
                super.onForeground(activity)
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastFetchTime > AGENT_IP_FETCH_INTERVAL) {
                    SLog.debug(TAG, "fetch client ip")
                    fetchPublicIp()
                    lastFetchTime = currentTime
                }
            }
        })
    }

    override val addressLiveData get() = ipInfo

    @MainThread
    fun fetchPublicIp() {
        // random() throws on an empty set, hence the check; an empty pick also stops here and
        // leaves the address unchanged.
        val url = if (ipUrlList.isEmpty()) "" else ipUrlList.random()
        if (TextUtils.isEmpty(url)) {
            return
        }
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                MainThreadUtils.post { handleIpFetchError(url) }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    // Only a body that joinGroups turns into a non-null string counts as success;
                    // anything else falls through to the error path.
                    val ipResponse = Ipv4Address.joinGroups(body.string())
                    SLog.warn(TAG, "public ip response=$ipResponse")
                    if (ipResponse != null) {
                        IpPrefs.clientIpCache = ipResponse
                        ipInfoData.postValue(Ipv4Address.parseOrNull(ipResponse))
                        return
                    }
                }
                response.close()
                // Posted because this callback runs off the main thread and handleIpFetchError
                // mutates main-thread-only state.
                MainThreadUtils.post {
                    handleIpFetchError(url)
                }
            }
        })
    }

    /**
     * 新的ip下发时，清空原有ip，只保留新的ip
     */
    @MainThread
    fun updateIpUrls(ipUrls: Set<String>) {
        ipUrlList.clear()

        val checkValidList = ArrayList<String>().also {
            ipUrls.forEach { url ->
                if (!IpPrefs.ipUrlsInvalid.contains(url)) {
                    it.add(url)
                }
            }
        }
        ipUrlList.addAll(checkValidList) // 减掉错误的ipUrl

        // If every given URL is already invalid, the invalid set is overwritten and all given URLs
        // are kept, so a non-empty ipUrls never leaves the pool empty.
        if (ipUrlList.isEmpty()) {
            IpPrefs.ipUrlsInvalid = setOf("")
            ipUrlList.addAll(ipUrls)
        }
        IpPrefs.ipUrlsCache = ipUrlList

        SLog.debug(
            TAG, "update() called  with: " +
                    "ipUrls = [$ipUrls], ipUrlList = [$ipUrlList], ipUrlsInvalid = [${IpPrefs.ipUrlsInvalid}]"
        )
    }

    /**
     * 获取ip出错，记录错误url，同一url获取错误10次，不在下次请求此url
     */
    @MainThread
    private fun handleIpFetchError(url: String) {
        if (url.isBlank()) {
            return
        }

        var errNum = ipUrlErrNum[url]
        // The first failure gives 1; the tenth reaches 10 and marks the URL invalid.
        errNum = errNum?.plus(1) ?: 1

        if (errNum >= 10) {
            val urlSet = IpPrefs.ipUrlsInvalid.toMutableSet()
            urlSet.add(url)
            IpPrefs.ipUrlsInvalid = urlSet
            // Rebuilds the pool from the stored list, dropping the newly invalid URL unless every
            // stored URL is now invalid.
            updateIpUrls(IpPrefs.ipUrlsCache)
        }
        ipUrlErrNum[url] = errNum
        SLog.error(
            TAG,
            "handleIpFetchError() called  with: url = [$url], ipUrlMapErrNum=$ipUrlErrNum"
        )
    }

    companion object {
        private const val TAG = "ClientIpRepoImpl"
        private const val AGENT_IP_FETCH_INTERVAL = 3600 * 1000
    }
}
