package sg.bigo.bigohttp

import app.dns.bridge.BigoHttpClient
import app.dns.bridge.HttpEventListener
import app.dns.bridge.HttpRuntimeConfig
import app.dns.bridge.HttpSettings
import app.http.api.HttpConfig
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Protocol
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HeldCertificate
import org.robolectric.RuntimeEnvironment
import sg.bigo.bigohttp.auth.TokenReply
import sg.bigo.bigohttp.auth.TokenSource
import sg.bigo.bigohttp.callbacks.DeviceInfoProvider
import sg.bigo.bigohttp.stat.HttpStatUnit
import sg.bigo.common.AppContext
import sg.bigo.sdk.exchangekey.SignConfig
import sg.bigo.stalar.useHttpsTrustedByTheJvm

/**
 * The app's HttpClientProvider (BigoHttpClient, which runs BigoHttp.init) built once per test JVM,
 * as NetUnit builds it, with settings that point everything at loopback servers: [server] speaks
 * http, [tls] https (HTTP/1.1, a certificate for localhost that the JVM is told to trust).
 */
object TestHttp {
    val server = MockWebServer()
    val tls = MockWebServer()
    val events = CopyOnWriteArrayList<String>()
    val batches = CopyOnWriteArrayList<List<HttpStatUnit>>()
    var cookie = "cookie-1"
    var hardCodeIps = HashMap<String, String>()

    val provider: BigoHttpClient by lazy {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        // What ExchangeKeyUnit does before the first signature.
        SignConfig.setContext(app)
        SignConfig.configure({}, 0, 7)
        val cert = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        tls.useHttpsTrustedByTheJvm(cert)
        tls.setProtocols(listOf(Protocol.HTTP_1_1))
        server.start()
        tls.start()
        BigoHttpClient(app, config)
    }

    private val tokens = object : TokenSource {
        override fun getToken() = cookie
        override fun requestToken(callback: Callback<TokenReply>) {
            cookie = "cookie-" + (cookie.substringAfter('-').toInt() + 1)
            callback.onResult(TokenReply(cookie, 0))
        }
    }

    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(HttpEventListener::class.java)) { _, m, a ->
        events.add(m.name + (a?.toList() ?: ""))
    } as HttpEventListener

    /** An interface whose methods answer from [answers] by name, or null. */
    private inline fun <reified T> fake(vararg answers: Pair<String, (Array<Any?>?) -> Any?>): T {
        val map = mapOf(*answers)
        return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, m, a -> map[m.name]?.invoke(a) } as T
    }

    private val config = object : HttpConfig {
        override fun getRuntimeConfig(): HttpRuntimeConfig = fake(
            "getUserAgent" to { _ -> "Stalar-Test" },
            "getDnsQueryMode" to { _ -> 2 },
            "getHostOverrides" to { _ -> hardCodeIps },
            "getDefaultHosts" to { _ -> HashSet<String>() })
        override fun getStatConfig(): HttpSettings = fake(
            "getDeviceInfoProvider" to { _ ->
                fake<DeviceInfoProvider>("getLongitude" to { _ -> 103 }, "getLatitude" to { _ -> 1 },
                    "getDeviceId" to { _ -> "device-1" }, "getLanguage" to { _ -> "en" }, "getCountry" to { _ -> "SG" })
            },
            "getTokenSource" to { _ -> tokens },
            "getPortMap" to { _ -> hashMapOf("https://localhost" to tls.port) },
            "getAuthKey" to { _ -> "auth-key" },
            "reportStats" to { a -> batches.add(ArrayList(a!![0] as List<HttpStatUnit>)) })
        override fun isRelease() = true
        override fun getEventListener() = listener
    }
}
