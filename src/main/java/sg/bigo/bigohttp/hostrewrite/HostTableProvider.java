package sg.bigo.bigohttp.hostrewrite;

import android.util.Pair;

import java.util.Map;

import sg.bigo.bigohttp.metrics.HostMapRegistry;
import sg.bigo.bigohttp.metrics.HostMappingProvider;

/**
 * Hands HostMapRegistry's tables to metrics; alias hosts come from the registry's mapped hosts.
 */
public class HostTableProvider implements HostMappingProvider {

	@Override
	public Map<String, Pair<String, String>> getOverrideHosts() {
		return HostMapRegistry.getOverrideHosts();
	}

	@Override
	public Map<String, Pair<String, String>> getAliasHosts() {
		return HostMapRegistry.getMappedHosts();
	}

}
