package sg.bigo.stalar

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI

/**
 * For tests that start the whole app: every host in the code is a placeholder or public, so each
 * connection the run opens, other than to loopback, meets a proxy on a closed loopback port.
 */
object LoopbackOnly {
    fun install() {
        val closed = ServerSocket(0).use { it.localPort }
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> {
                val host = uri.host ?: ""
                if (host == "localhost" || host.startsWith("127.")) {
                    return listOf(Proxy.NO_PROXY)
                }
                val type = if (uri.scheme == "socket") Proxy.Type.SOCKS else Proxy.Type.HTTP
                return listOf(Proxy(type, InetSocketAddress("127.0.0.1", closed)))
            }

            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
    }
}
