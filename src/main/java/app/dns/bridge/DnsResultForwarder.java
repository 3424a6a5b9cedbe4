/*
 * Passes DNS results from the HTTP library on to HttpEventListener unchanged: IP conflicts between
 * cached and fresh results, and resolved hosts. With a null listener both events are dropped. The
 * nullable lists in onResolved are forwarded as they arrive, so the listener must accept null.
 */
package app.dns.bridge;

import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.util.List;

import sg.bigo.bigohttp.dns.HttpDnsListener;

public class DnsResultForwarder implements HttpDnsListener {

    private final HttpEventListener listener;

    public DnsResultForwarder(HttpEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onIpConflict(String host, List<InetAddress> cachedIps, List<InetAddress> resultIps) {
        if (listener != null) listener.onIpConflict(host, cachedIps, resultIps);
    }

    @Override
    public void onResolved(String host, @Nullable List<InetAddress> cachedIps, @Nullable List<InetAddress> resultIps) {
        if (listener != null) listener.onResolved(host, cachedIps, resultIps);
    }
}
