/*
 * Bridges the HTTP library's DNS resolver hook to HttpEventListener. lookup ignores the hosts and
 * never answers through dnsListener; its only effect is onReset on the listener when one is set.
 * setObserver keeps nothing.
 */
package app.dns.bridge;

import java.util.Set;

import sg.bigo.bigohttp.dns.DnsListener;
import sg.bigo.bigohttp.dns.DnsResolver;
import sg.bigo.bigohttp.dns.HttpDnsObserver;

public class DnsCallbackAdapter implements DnsResolver {

    private final HttpEventListener listener;

    public DnsCallbackAdapter(HttpEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void lookup(Set<String> hosts, DnsListener dnsListener) {
        if (listener != null) listener.onReset();
    }

    @Override
    public void setObserver(HttpDnsObserver observer) {
    }
}
