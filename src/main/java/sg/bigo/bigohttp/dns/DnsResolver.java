/*
 * Resolves a set of strings for a DnsListener and accepts an HttpDnsObserver.
 */
package sg.bigo.bigohttp.dns;

import java.util.Set;

public interface DnsResolver {
    void lookup(Set<String> strings, DnsListener listener);
    void setObserver(HttpDnsObserver observer);
}
