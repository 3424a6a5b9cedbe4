/*
 * Builds the single OkHttpClient used for stat uploads, with fixed timeouts, no proxy, a retry
 * interceptor placed ahead of any caller interceptors, and a capped dispatcher. Every builder
 * value is read once, in the constructor. Name lookups go through StatDns, which tries the
 * builder's DNS, then the system resolver, then a list of literal backup IPs, and returns the
 * first non-empty result.
 */
package sg.bigo.sdk.stat.sender.http

import java.net.InetAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.OkHttpClient
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.sender.http.interceptor.RetryInterceptor

/**
 * Desc: http通用配置及通用interceptor集中管理器
 */
class HttpHolder(senderBuilder: HttpSender.HttpSenderBuilder) {
    companion object {
        private val DEFAULT_BACKUP_IPS = arrayListOf("203.0.113.36", "203.0.113.100", "203.0.113.133")
    }

    /**
     * A null builder list falls back to the defaults, but an empty array stays empty, so the
     * backup step then yields no addresses.
     */
    private val backupIps = senderBuilder.backupIPs?.toList() ?: DEFAULT_BACKUP_IPS
    val client: OkHttpClient

    init {
        client = OkHttpClient.Builder().apply {
            connectTimeout(40000L, TimeUnit.MILLISECONDS)
            readTimeout(60000L, TimeUnit.MILLISECONDS)
            writeTimeout(60000L, TimeUnit.MILLISECONDS)
            retryOnConnectionFailure(true)
            // Application interceptors run in the order they are added, so RetryInterceptor wraps
            // every interceptor the builder supplies.
            addInterceptor(RetryInterceptor(senderBuilder.maxRetryTimes))
            proxy(Proxy.NO_PROXY)
            dns(StatDns(senderBuilder.httpDns))
            senderBuilder.interceptors?.forEach {
                addInterceptor(it)
            }
            senderBuilder.eventListener?.let {
                eventListener(it)
            }
        }.build()

        // At most 5 calls run at once, overall and per host; further enqueued calls wait in the
        // dispatcher queue.
        client.dispatcher().apply {
            maxRequests = 5
            maxRequestsPerHost = 5
        }
    }

    inner class StatDns(private val customDns: Dns?) : Dns {
        override fun lookup(hostname: String): MutableList<InetAddress> {
            // A throwing or empty custom lookup is not fatal; control falls through to the system
            // resolver.
            try {
                // custom dns
                customDns?.lookup(hostname)?.let {
                    if (it.isNotEmpty()) {
                        return it
                    }
                }
            } catch (e: Throwable) {
                StatLog.warn { "StatDns Custom lookup for $hostname error: $e" }
            }

            try {
                // system dns
                InetAddress.getAllByName(hostname).let {
                    if (it.isNotEmpty()) {
                        return it.toMutableList()
                    }
                }
            } catch (e: Throwable) {
                StatLog.warn { "StatDns System lookup for $hostname error: $e" }
            }

            // backup dns
            val backupAddresses = mutableListOf<InetAddress>()
            backupIps.forEach { ip ->
                try {
                    InetAddress.getAllByName(ip).forEach {
                        backupAddresses.add(it)
                    }
                } catch (e: Throwable) {
                    StatLog.info { "StatDns Backup lookup for $hostname error: $e" }
                }
            }

            StatLog.info { "StatDns Backup lookup for $hostname result: $backupAddresses" }

            return backupAddresses
        }
    }
}
