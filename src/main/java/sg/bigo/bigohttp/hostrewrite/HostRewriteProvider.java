/*
 * Delegates host resolution to HostRewriter's static map; unmapped hosts come back unchanged.
 */
package sg.bigo.bigohttp.hostrewrite;

import sg.bigo.bigohttp.pool.HostResolver;

public class HostRewriteProvider implements HostResolver {

	@Override
	public String resolveHost(String host) {
		return HostRewriter.mapHost(host);
	}

}
