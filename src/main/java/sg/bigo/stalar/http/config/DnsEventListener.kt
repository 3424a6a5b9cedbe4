package sg.bigo.stalar.http.config

import app.dns.bridge.HttpEventListener
import java.net.InetAddress

class DnsEventListener : HttpEventListener {

    override fun onDnsResolved(host: String?, addresses: MutableList<InetAddress>?, fallbackAddresses: MutableList<InetAddress>?) {

    }

    override fun onReset() {

    }

    override fun onConnectFailed(host: String?, ip: String?) {

    }

    override fun onRequestFailed(host: String?, reqUrl: String?, ip: String?) {

    }

    override fun onHostResolved(host: String?, addresses: MutableList<InetAddress>?, fallbackAddresses: MutableList<InetAddress>?) {

    }
}
