package sg.bigo.bigohttp.dns;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Supplied through BigoHttpConfig. A process name containing ':' marks a non-main process, which
 * gets its own cache file.
 */
public interface HttpDnsConfig {
	/**
	 * Get the client ip, packed in an int.
	 */
	int getClientIp();

	/**
	 * Get client process name, to setup an independent store file among
	 * processes.
	 */
	String getProcessName();

	/**
	 * Get hard-coded host to ip mapping.
	 */
	@NonNull
	HashMap<String, String> getHardCodeIps();

	/**
	 * Get hosts which are always fetched.
	 */
	@NonNull
	HashSet<String> getDefaultHosts();

	int getQueryMode();

	/**
	 * Get allowed hosts, which are prefetched.
	 */
	Set<String> getAllowedHosts();

	DnsResolver getDnsResolver();
}
