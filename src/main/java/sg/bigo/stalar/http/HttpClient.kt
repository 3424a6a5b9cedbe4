/*
 * Wires the HTTP layer and derives OkHttpClient instances lazily from the HttpClientProvider
 * looked up through ServiceRegistry. Each client is built with newBuilder, so the interceptors
 * added here apply only to that derived client, while OkHttp shares the base client's connection
 * pool and dispatcher.
 */
package sg.bigo.stalar.http

import app.http.api.HttpClientProvider
import app.http.api.HttpConfig
import app.dns.bridge.HttpEventListener
import app.dns.bridge.HttpRuntimeConfig
import app.dns.bridge.HttpSettings
import okhttp3.OkHttpClient
import sg.bigo.bigohttp.pool.HostRewriteInterceptor
import sg.bigo.bigohttp.stat.ServerIpInterceptor
import sg.bigo.bigohttp.stat.TimingInterceptor
import sg.bigo.mobile.android.spi.core.ServiceRegistry
import sg.bigo.stalar.http.config.DnsEventListener
import sg.bigo.stalar.http.config.HttpConfigProvider
import sg.bigo.stalar.http.config.HttpLinkdChannel
import sg.bigo.stalar.isReleaseBuild

/**
 * Each getter call returns a new provider or listener instance.
 */
val httpConfig = object : HttpConfig {
    override fun getRuntimeConfig(): HttpRuntimeConfig = HttpConfigProvider()
    override fun getStatConfig(): HttpSettings = HttpLinkdChannel()
    override fun isRelease(): Boolean = isReleaseBuild
    override fun getEventListener(): HttpEventListener {
        return DnsEventListener()
    }
}

/**
 * The first access to any of the clients below triggers this lookup.
 */
val httpService: HttpClientProvider by lazy {
    ServiceRegistry.getInstance(HttpClientProvider::class.java)
}

val bigoHttpClient: OkHttpClient by lazy {
    httpService.downloadClient.newBuilder().build()
}

/**
 * TimingInterceptor runs once per call as an application interceptor, while ServerIpInterceptor
 * runs for each network request, including redirects and retries.
 */
val httpClient: OkHttpClient by lazy {
    httpService.longClient.newBuilder().apply {
        addInterceptor(TimingInterceptor())
        addNetworkInterceptor(ServerIpInterceptor())
    }.build()
}

val userAgent: String = "Stalar-Android"

/**
 * Built from the cookie-enabled client obtained with a null argument, with host rewriting added as
 * an application interceptor.
 */
val logClient: OkHttpClient by lazy {
    httpService.getClientWithCookies(null).newBuilder().apply {
        addInterceptor(HostRewriteInterceptor())
    }.build()
}

/**
 * Configured the same way as httpClient but kept as a separate instance.
 */
val frescoHttpClient: OkHttpClient by lazy {
    httpService.longClient.newBuilder().apply {
        addInterceptor(TimingInterceptor())
        addNetworkInterceptor(ServerIpInterceptor())
    }.build()
}
