package sg.bigo.stalar.init.unit

import sg.bigo.mobile.android.spi.core.ServiceFactory
import sg.bigo.mobile.android.spi.core.ServiceRegistry
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.http.httpConfig
import sg.bigo.stalar.clientip.ClientIpRepoImpl
import sg.bigo.stalar.util.NetMonitor
import app.http.api.HttpClientProvider
import app.dns.bridge.BigoHttpClient

/**
 * Stage 1 unit: registers the HTTP service, starts the network monitor and refreshes the client IP
 * hosts.
 */
class NetUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {
    override fun getPriority() = 1

    override fun getStage() = 1

    override fun runInit() {
        val start = System.currentTimeMillis()
        logDebug("NetUnit start init")

        // A factory is registered, not an instance: BigoHttpClient is built inside create(),
        // which logs each construction.
        ServiceRegistry.register(HttpClientProvider::class.java, object :
            ServiceFactory<HttpClientProvider>(HttpClientProvider::class.java) {
            override fun create(): HttpClientProvider {
                logDebug("newInstance BigoHttpClient")
                return BigoHttpClient(appInfo.application, httpConfig)
            }
        })
        // Building the provider now runs BigoHttp.init, so its stats see the first activity.
        ServiceRegistry.getInstance(HttpClientProvider::class.java)

        // Network monitor.
        NetMonitor()

        ClientIpRepoImpl.updateHosts(null)

        logDebug("NetUnit init finish:${System.currentTimeMillis() - start}")
    }
}
