/*
 * Forwards the override and mapped host tables from HostMapRegistry's static accessors on each
 * call, adding no caching or filtering of its own.
 */
package sg.bigo.bigohttp.hostrewrite;

import android.util.Pair;

import java.util.Map;

import sg.bigo.bigohttp.metrics.HostMapRegistry;
import sg.bigo.bigohttp.metrics.HostMappingProvider;

/**
 * Hands HostMapRegistry's override and mapped host tables to HostReplaceInterceptor.
 */
public class HostTableProvider implements HostMappingProvider {

	@Override
	public Map<String, Pair<String, String>> getOverrideHosts() {
		return HostMapRegistry.getOverrideHosts();
	}

	@Override
	public Map<String, Pair<String, String>> getMappedHosts() {
		return HostMapRegistry.getMappedHosts();
	}

}
