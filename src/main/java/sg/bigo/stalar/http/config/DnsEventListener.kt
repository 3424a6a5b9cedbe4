/*
 * Implements every HTTP DNS event callback with an empty body, so IP conflicts, resets, host
 * rewrites, host replacements and resolutions are all accepted and ignored.
 */
package sg.bigo.stalar.http.config

import app.dns.bridge.HttpEventListener
import java.net.InetAddress

class DnsEventListener : HttpEventListener {

    override fun onIpConflict(host: String?, addresses: MutableList<InetAddress>?, fallbackAddresses: MutableList<InetAddress>?) {

    }

    override fun onReset() {

    }

    override fun onHostRewritten(oldUrl: String?, newUrl: String?) {

    }

    override fun onHostReplaced(newUrl: String?, oldUrl: String?, host: String?) {

    }

    override fun onResolved(host: String?, addresses: MutableList<InetAddress>?, fallbackAddresses: MutableList<InetAddress>?) {

    }
}
