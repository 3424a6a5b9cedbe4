package sg.bigo.bigohttp.hostrewrite;

import android.text.TextUtils;

import java.net.URI;
import java.util.HashMap;

import android.util.Patterns;

public class HostRewriter {
	private static HashMap<String, String> hostMap;

	/*
	 * Rewrite url's target host to ip according to hostMap, and return new
	 * url. If host by url is not in hostMap, or mapped to an invalid ip, then
	 * return original url.
	 */
	public static String rewriteHost(String originalUrl) {
		// Any failure, such as a malformed URI, falls through and the original url is returned
		// unchanged.
		try {
			if (hostMap != null && !TextUtils.isEmpty(originalUrl)) {
				URI uri = new URI(originalUrl);
				String host = uri.getHost();
				String ipAddr = hostMap.get(host);
				// A host with no mapping gives null, which isIpLiteral rejects, so the url is kept
				// as is.
				if (isIpLiteral(ipAddr)) {
					int authStart = originalUrl.indexOf("//") + 2;
					int hostIdx = originalUrl.indexOf(host, authStart + uri.getRawAuthority().lastIndexOf('@') + 1);
					return originalUrl.substring(0, hostIdx) + ipAddr + originalUrl.substring(hostIdx + host.length());
				}
			}
		} catch (Exception e) {
		}

		return originalUrl;
	}

	static String mapHost(String host) {
		try {
			if (hostMap != null && !TextUtils.isEmpty(host)) {
				String ipAddr = hostMap.get(host);
				return isIpLiteral(ipAddr) ? ipAddr : host;
			}
		} catch (Exception e) {
		}

		return host;
	}

	private static boolean isIpLiteral(String input) {
		if (!TextUtils.isEmpty(input)) {
			// Ignore an optional ":port" suffix
			int idx = input.indexOf(":");
			String host = idx != -1 ? input.substring(0, idx) : input;
			if (Patterns.IP_ADDRESS.matcher(host).matches()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The map is kept by reference, not copied; null turns rewriting off.
	 */
	public static void setHostMap(HashMap<String, String> hostMap) {
		if (hostMap != null) {
			HostRewriter.hostMap = hostMap;
		} else {
			HostRewriter.hostMap = null;
		}
	}
}
