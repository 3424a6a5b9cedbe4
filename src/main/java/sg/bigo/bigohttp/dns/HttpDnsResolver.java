/*
 * Adapts the manager to OkHttp's Dns interface. Lookups use the manager's cached addresses when
 * there are any and otherwise fall back to the system resolver. Either way the listener is told
 * which source answered. UnknownHostException and SecurityException from the system lookup are
 * swallowed.
 */
package sg.bigo.bigohttp.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import sg.bigo.bigohttp.BigoHttpLog;

public class HttpDnsResolver implements Dns {
	private static final Dns systemDns = Dns.SYSTEM;
	private HttpDnsManager manager;

	public HttpDnsResolver() {
		manager = HttpDnsManager.getInstance();
	}

	@Override
	public List<InetAddress> lookup(String host) throws UnknownHostException {
		List<InetAddress> ips = manager.lookupFromCache(host);
		BigoHttpLog.error("HttpDns", "lookup:" + host + " from my cache:" + (ips == null ? "null" : ips.toString()));

		// Use http dns cache first
		if (ips != null && ips.size() > 0) {
			HttpDnsBridge.notifyResolved(host, ips, null);
			return ips;
		}
		// Never return null from system api.
		List<InetAddress> result = null;
		try {
			result = systemDns.lookup(host);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		// An empty list, not an exception, is returned when the system lookup finds nothing.
		if (result == null) {
			result = new ArrayList<InetAddress>();
			BigoHttpLog.debug("bigo-http", "DNS result empty: " + host);
		}
		HttpDnsBridge.notifyResolved(host, null, result);
		return result;
	}
}
