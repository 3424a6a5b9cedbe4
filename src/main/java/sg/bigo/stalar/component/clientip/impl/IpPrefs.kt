/*
 * Keeps client IP lookup state in the private "ip_pref" SharedPreferences file: a set of URLs
 * marked invalid, a set of URLs to query, and the last client IP. Each property reads and writes
 * its own key through PrefDelegate.
 */
package sg.bigo.stalar.component.clientip.impl

import android.content.Context
import sg.bigo.common.SharedPreferenceUtils
import sg.bigo.stalar.component.sp.BasePrefs
import sg.bigo.stalar.component.sp.PrefDelegate

object IpPrefs : BasePrefs({ SharedPreferenceUtils.getSharedPreferences("ip_pref", Context.MODE_PRIVATE) }) {

    var ipUrlsInvalid: Set<String> by PrefDelegate {
        // The default is a set holding one empty string, not an empty set.
        PrefStringSet("ip_urls_invalid", setOf(""))
    }

    var ipUrlsCache: Set<String> by PrefDelegate {
        // Defaults to five public services that answer with the caller's IP as plain text.
        PrefStringSet(
            "ip_urls_cache",
            setOf(
                "https://icanhazip.com",
                "https://api.ipify.org",
                "https://ipinfo.io/ip",
                "https://ipecho.net/plain",
                "https://www.trackip.net/ip"
            )
        )
    }

    var clientIpCache: String by PrefDelegate {
        PrefValue("client_ip_cache", "")
    }

}
