package sg.bigo.bigohttp.dns;

import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.util.List;

/**
 * onResolved gets non-null cachedIps and null resultIps when the http dns cache answered. On
 * system fallback it gets null cachedIps and a possibly empty resultIps.
 */
public interface HttpDnsListener {

    /** Report the resolving process.
     * @param url The resolving host.
     * @param cachedIps The ips found in the dns cache.
     * @param resultIps The ips resolved by the system dns.
     */
    void onResolved(String url, @Nullable List<InetAddress> cachedIps, @Nullable List<InetAddress> resultIps);
    /**
     * Ips conflict between cache and result, ignoring the order.
     * @param url The host for detailed report.
     * @param cachedIps The currently used ips.
     * @param resultIps The other resolved ips.
     */
    void onIpConflict(String url, List<InetAddress> cachedIps, List<InetAddress> resultIps);
}
