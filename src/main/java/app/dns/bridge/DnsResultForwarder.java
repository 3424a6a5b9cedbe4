package app.dns.bridge;

import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.util.List;

import sg.bigo.bigohttp.dns.DnsResultListener;

public class DnsResultForwarder implements DnsResultListener {

    private final HttpEventListener listener;

    public DnsResultForwarder(HttpEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLookupResult(String host, List<InetAddress> ips, List<InetAddress> ipv6) {
        if (listener != null) listener.onLookupResult(host, ips, ipv6);
    }

    @Override
    public void onLookupDone(String host, @Nullable List<InetAddress> ipv4, @Nullable List<InetAddress> ipv6) {
        if (listener != null) listener.onLookupDone(host, ipv4, ipv6);
    }
}
