/*
 * Static accessors that reach the DNS settings, listener and resolver through the holder's global
 * config, so the DNS package can ask for process role, host sets and hard-coded IPs, and can push
 * events outward. Each method looks the config up afresh on every call. When the config or its DNS
 * part is absent, the getters fall back to a main-process answer or to a new empty set or map, and
 * the notifiers and resolver calls do nothing.
 */
package sg.bigo.bigohttp.dns;

import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sg.bigo.bigohttp.BigoHttpConfig;
import sg.bigo.bigohttp.BigoHttpHolder;

class HttpDnsBridge {
	static boolean isMainProcess() {
		boolean main = true;
		BigoHttpConfig config = BigoHttpHolder.getInstance();
		if (config == null) {
			return main;
		}

		HttpDnsConfig dnsConfig = config.getDnsConfig();
		if (dnsConfig == null) {
			return main;
		}

		String mainProcessName = dnsConfig.getProcessName();
		// A process name containing a colon marks a secondary process. For example, a name such as
		// "app:remote" yields false, while a null name or one without a colon keeps true.
		if (mainProcessName != null && mainProcessName.contains(":")) {
			main = false;
		}

		return main;
	}

	static Set<String> getAllowedHosts() {
		BigoHttpConfig config = BigoHttpHolder.getInstance();
		if (config == null) {
			return new HashSet<>();
		}

		HttpDnsConfig dnsConfig = config.getDnsConfig();
		if (dnsConfig == null) {
			return new HashSet<>();
		}

		// The config interface does not mark this result non-null, and the callers in this package
		// check it for null before use.
		return dnsConfig.getAllowedHosts();
	}

	static Set<String> getDefaultHosts() {
		BigoHttpConfig config = BigoHttpHolder.getInstance();
		if (config == null) {
			return new HashSet<>();
		}

		HttpDnsConfig dnsConfig = config.getDnsConfig();
		if (dnsConfig == null) {
			return new HashSet<>();
		}

		return dnsConfig.getDefaultHosts();
	}

	static HashMap<String, String> getHardCodeIps() {
		BigoHttpConfig config = BigoHttpHolder.getInstance();
		if (config == null) {
			return new HashMap<>();
		}

		HttpDnsConfig dnsConfig = config.getDnsConfig();
		if (dnsConfig == null) {
			return new HashMap<>();
		}

		return dnsConfig.getHardCodeIps();
	}

	static void notifyConflict(String hostname, List<InetAddress> cache, List<InetAddress> serverIps) {
		BigoHttpConfig config = BigoHttpHolder.getInstance();
		if (config == null) {
			return;
		}

		HttpDnsListener listener = config.getDnsListener();
		if (listener != null) {
			listener.onIpConflict(hostname, cache, serverIps);
		}
	}

	static void pushHostNames() {
		BigoHttpConfig config = BigoHttpHolder.getInstance();
		if (config == null) {
			return;
		}

		DnsResolver resolver = config.getDnsResolver();
		if (resolver != null) {
			// Every known host, the defaults plus those stored in this process's preference file,
			// goes to the resolver in one batch lookup.
			Set<String> allHostnames = HttpDnsCacheUtils.getAllHostNames(HttpDnsCacheUtils.getCacheSharedPreferences());
			DnsListener pushListener = new DnsListener() {
			};
			resolver.lookup(allHostnames, pushListener);
		}
	}

	/**
	 *
	 * @param url The host that is requesting.
	 * @param cachedIps ips that stored in cache,
	 *                  null if none were found.
	 * @param result ips that has also been resolved.
	 */
	static void notifyResolved(String url, @Nullable List<InetAddress> cachedIps,
	                           @Nullable List<InetAddress> result) {

		BigoHttpConfig config = BigoHttpHolder.getInstance();
		if (config == null) {
			return;
		}

		HttpDnsListener listener = config.getDnsListener();
		if (listener != null) {
			listener.onResolved(url, cachedIps, result);
		}
	}

	/**
	 * Hands the observer to the resolver; without a configured resolver the observer is dropped
	 * with no error.
	 */
	static void registerObserver(HttpDnsObserver observer) {
		BigoHttpConfig config = BigoHttpHolder.getInstance();
		if (config == null) {
			return;
		}

		DnsResolver resolver = config.getDnsResolver();
		if (resolver != null) {
			resolver.setObserver(observer);
		}
	}
}
