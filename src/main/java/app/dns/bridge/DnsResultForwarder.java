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
    public void onIpConflict(String host, List<InetAddress> ips, List<InetAddress> ipv6) {
        if (listener != null) listener.onIpConflict(host, ips, ipv6);
    }

    @Override
    public void onResolved(String host, @Nullable List<InetAddress> ipv4, @Nullable List<InetAddress> ipv6) {
        if (listener != null) listener.onResolved(host, ipv4, ipv6);
    }
}
