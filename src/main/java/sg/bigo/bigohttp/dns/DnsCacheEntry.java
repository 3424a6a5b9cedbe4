/*
 * Pairs a resolved address list with the time it was resolved, so the caches can judge its age
 * against their staleness limits.
 */
package sg.bigo.bigohttp.dns;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.util.List;

class DnsCacheEntry {
	private List<InetAddress> addresses;
	private long timestamp;

	DnsCacheEntry(@NonNull List<InetAddress> addresses, long resolvedAt) {
		this.addresses = addresses;
		timestamp = resolvedAt;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public List<InetAddress> getAddresses() {
		return addresses;
	}
}
