/*
 * Answers the HTTP library's DNS configuration queries from an HttpRuntimeConfig, passing each
 * host set, override map and the query mode straight through. The client IP is always reported as
 * 0, and the process name comes from ProcessUtils.
 */
package app.dns.bridge;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import sg.bigo.bigohttp.dns.DnsResolver;
import sg.bigo.bigohttp.dns.HttpDnsConfig;
import sg.bigo.common.ProcessUtils;

public class DnsConfigProvider implements HttpDnsConfig {

    private final HttpRuntimeConfig dnsConfig;
    private final HttpEventListener callback;

    public DnsConfigProvider(HttpRuntimeConfig dnsConfig,
                             HttpEventListener callback) {
        this.dnsConfig = dnsConfig;
        this.callback = callback;
    }

    @Override
    public int getClientIp() {
        return 0;
    }

    @Override
    public String getProcessName() {
        return ProcessUtils.getProcessName();
    }

    @Override
    public DnsResolver getDnsResolver() {
        // A new adapter is made on each call, all sharing the same callback.
        return new DnsCallbackAdapter(callback);
    }

    @Override
    @NonNull
    public HashSet<String> getDefaultHosts() {
        // Returned as given, so the @NonNull promise holds only if HttpRuntimeConfig returns a
        // set.
        return dnsConfig.getDefaultHosts();
    }

    @Override
    public int getQueryMode() {
        return dnsConfig.getDnsQueryMode();
    }

    @Override
    public Set<String> getAllowedHosts() {
        return dnsConfig.getHostSet();
    }

    @Override
    @NonNull
    public HashMap<String, String> getHardCodeIps() {
        return dnsConfig.getHostOverrides();
    }
}
