/*
 * Sends cached stat records as asynchronous OkHttp calls and reports each outcome to a
 * SendCallback. For each record it picks the PB or YY URL and, when the backup host JSON maps that
 * URL's host to a replacement that matches HostPatterns, swaps the host. Pattern results are
 * cached per candidate host. Each request is built with the record's uniqueId, which cancel
 * compares against request tags in the dispatcher's queued and running calls. The client is
 * created lazily on first use, taken either from the builder or from a new HttpHolder.
 */
package sg.bigo.sdk.stat.sender.http

import android.util.SparseArray
import java.io.IOException
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import sg.bigo.sdk.stat.cache.DataCache
import sg.bigo.sdk.stat.exception.HttpResponseException
import sg.bigo.sdk.stat.exception.NoNetworkException
import sg.bigo.sdk.stat.exception.UrlEmptyException
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.sender.SendCallback
import sg.bigo.sdk.stat.sender.Sender
import sg.bigo.sdk.blivestat.device.HostPatterns
import sg.bigo.sdk.stat.sender.http.RequestFactory
import sg.bigo.sdk.stat.util.NetworkUtil

/**
 * Desc: http sender
 */
class HttpSender private constructor(private val builder: HttpSenderBuilder) : Sender {
    private var yyUrl = builder.yyUrl
    private var pbUrl = builder.pbUrl
    /**
     * If the builder carries its own client, HttpHolder is never built, so its timeouts, retry
     * interceptor and DNS fallback do not apply.
     */
    private val client: OkHttpClient by lazy { builder.client ?: HttpHolder(builder).client }
    /**
     * Parsed once at construction; null when the builder's JSON is absent, empty or malformed,
     * which turns host replacement off.
     */
    private var backupHostJson = parseBackupHostJson(builder.backupHostJson)
    /**
     * Keys are full candidate hosts, port included; values are whether the pattern matched.
     */
    private val hostMatchCache = ConcurrentHashMap<String, Boolean>()

    override val type: String
        get() = "HTTP"

    override fun cancel(eventCaches: List<DataCache>) {
        if (eventCaches.isEmpty()) {
            return
        }

        // Matching relies on send passing uniqueId to RequestFactory.buildRequest as the request
        // tag.
        val ids = eventCaches.map { it.uniqueId() }
        val dispatcher = client.dispatcher()
        try {
            // A cancelled call reaches the enqueue callback's onFailure, so the SendCallback still
            // gets onFailed for it.
            dispatcher.queuedCalls().forEach {
                if (ids.contains(it.request().tag())) {
                    it.cancel()
                }
            }

            dispatcher.runningCalls().forEach {
                if (ids.contains(it.request().tag())) {
                    it.cancel()
                }
            }

            StatLog.warn {
                "$type Sender Canceled ${ids.size} requests, queued: ${dispatcher.queuedCallsCount()}, running: ${dispatcher.runningCallsCount()}"
            }
        } catch (e: Throwable) {
            StatLog.error { "$type Sender Canceled ${ids.size} requests error: $e" }
        }
    }

    override fun send(dataCache: DataCache, callback: SendCallback) {
        // The send fails fast only when both checks report no connectivity.
        if (!NetworkUtil.isConnected() && !NetworkUtil.isNetworkAvailable()) {
            callback.onFailed(type, dataCache, -1, NoNetworkException("Network unavailable"))
            return
        }

        // pb report data
        val url = if (dataCache.packType == "PB" && pbUrl.isNotEmpty()) {
            pbUrl
        } else {
            yyUrl
        }

        val fixedUrl = toFixedUrlIfNeed(url)

        // Replacement never produces an empty host, so this happens only when the chosen URL was
        // empty.
        if (fixedUrl.isEmpty()) {
            callback.onFailed(type, dataCache, -1, UrlEmptyException("Url is empty, original url: $url, fixed url: $fixedUrl"))
            return
        }

        if (dataCache.isMaxPriority) {
            StatLog.info { "$type Sending MAX_P: $dataCache" }
        } else {
            StatLog.debug { "$type Sending: $dataCache to $fixedUrl" }
        }
        client.newCall(RequestFactory.buildRequest(fixedUrl, dataCache.data, dataCache.uniqueId())).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                callback.onFailed(type, dataCache, -1, e)
            }

            override fun onResponse(call: Call, response: Response) {
                val statusCode = response.code()
                val message = response.message()
                // The body is never read; closing it before the callback releases the connection.
                response.close()
                // Status 400 is reported as success just like 200; any other status is a failure
                // carrying the HTTP message.
                if (statusCode == 200 || statusCode == 400) {
                    callback.onSuccess(type, dataCache, -1)
                } else {
                    callback.onFailed(type, dataCache, -1, HttpResponseException(message))
                }
            }
        })
    }

    /**
     * Example for step 2: if eventType 5 maps to {"a"}, eventIds ["b","a"] gives false, ["b"]
     * gives true, and an eventType with no entry gives true.
     */
    override fun sendEnabled(step: Int, rollOutConfigs: SparseArray<Set<String>>?, eventType: Int, eventIds: List<String>): Boolean {
        // Step 2 is blocked only when the event type has a set and eventIds is empty or contains a
        // listed event. Steps 0 and 1 and unknown steps are allowed; step 3 is never allowed.
        when (step) {
            0 -> return true
            1 -> return true
            2 -> {
                val groups = rollOutConfigs?.get(eventType)
                if (groups != null) {
                    if (eventIds.isEmpty()) {
                        return false
                    }
                    eventIds.forEach {
                        if (groups.contains(it)) {
                            return false
                        }
                    }
                }
            }
            3 -> {
                return false
            }
        }
        return true
    }

    override fun toString(): String = builder.toString()

    private fun toFixedUrlIfNeed(url: String): String {
        if (url.isEmpty()) {
            return url
        }
        // 备用host存在且校验通过时，替换url中的host
        backupHostJson?.let {
            try {
                var host = URI(url).host
                val canReplaceHost = it.optString(host)
                if (canReplace(canReplaceHost)) {
                    return url.replaceFirst(host, canReplaceHost)
                }
            } catch (e: Throwable) {
                StatLog.error { "Check toFixedUrl error: $e, url:$url, hostJson: $it" }
            }
        }
        return url
    }

    private fun parseBackupHostJson(hostJson: String?): JSONObject? {
        return if (hostJson.isNullOrEmpty()) {
            null
        } else {
            var backupHostJson: JSONObject? = null
            try {
                backupHostJson = JSONObject(hostJson)
            } catch (e: Throwable) {
                StatLog.error { "Parse backup hostJson error: $e, hostJson: $hostJson" }
            }
            backupHostJson
        }
    }

    /**
     * Any port is stripped before matching, so "y.com:8080" is checked as "y.com" but cached under
     * the full string. An exception leaves false uncached, so that host is checked again on the
     * next call.
     */
    private fun canReplace(newHost: String): Boolean {
        if (newHost.isEmpty()) {
            return false
        }
        // 匹配结果缓存
        hostMatchCache[newHost]?.let { return it }
        val pattern = HostPatterns.pattern
        var isMatch = false
        try {
            val split = newHost.indexOf(":")
            var toCheck = newHost
            if (split != -1) {
                toCheck = newHost.substring(0, split)
            }
            isMatch = pattern.matcher(toCheck).matches()
            hostMatchCache[newHost] = isMatch
        } catch (e: Throwable) {
            StatLog.error { "Check canReplace error: $e, host: $newHost, pattern: ${pattern.pattern()}" }
        }
        return isMatch
    }

    /**
     * Builds its message only when invoked and reads the sender's pbUrl at that moment as the
     * "old" value.
     */
    private class SetPbUrlLog(private val sender: HttpSender, private val url: String) : () -> String {
        override fun invoke(): String {
            return "Set PB report url: ${sender.pbUrl} --> $url"
        }
    }

    /**
     * Like SetPbUrlLog, but reads the sender's yyUrl at invoke time.
     */
    private class SetYyUrlLog(private val sender: HttpSender, private val url: String) : () -> String {
        override fun invoke(): String {
            return "Set YY report url: ${sender.yyUrl} --> $url"
        }
    }

    /**
     * Fields are readable but set only through the chained setters, each of which returns this.
     */
    class HttpSenderBuilder {
        var yyUrl: String = ""
            private set
        var pbUrl: String = ""
            private set
        var interceptors: List<Interceptor>? = null
            private set
        var maxRetryTimes = 3
            private set
        var eventListener: EventListener? = null
            private set
        var httpDns: Dns? = null
            private set
        var backupIPs: Array<String>? = null
            private set
        var backupHostJson: String? = null
            private set
        var client: OkHttpClient? = null
            private set

        fun setYyUrl(url: String): HttpSenderBuilder {
            this.yyUrl = url
            return this
        }

        fun setHttpDns(dns: Dns): HttpSenderBuilder {
            this.httpDns = dns
            return this
        }

        /**
         * HttpSender copies the URLs and the host JSON at construction, but HttpHolder reads this
         * builder only when the client is first used. Builder changes made between build and the
         * first send therefore shape the client.
         */
        fun build(): HttpSender {
            return HttpSender(this)
        }

        /**
         * HttpSender.toString returns this text; the client field is left out.
         */
        override fun toString(): String {
            return "HttpSender(" +
                    "YYUrl=$yyUrl, " +
                    "PBUrl=$pbUrl, " +
                    "Interceptors=$interceptors, " +
                    "MaxRetryTimes=$maxRetryTimes, " +
                    "EventListener=$eventListener, " +
                    "HttpDns=$httpDns, " +
                    "BackupAddressIp=$backupIPs, " +
                    "BackupHostJson=$backupHostJson)"
        }
    }
}
