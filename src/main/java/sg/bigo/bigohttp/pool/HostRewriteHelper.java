/*
 * Bridges the pool package to the global config, fetching the HostResolver and HostRewriteListener
 * on each call; both methods fall back quietly when the config or callback is missing.
 */
package sg.bigo.bigohttp.pool;

import sg.bigo.bigohttp.BigoHttpConfig;
import sg.bigo.bigohttp.BigoHttpHolder;

class HostRewriteHelper {

    /**
     * Does nothing without a config or the listener from getHostRewriteListener.
     */
    static void notifyHostRewritten(String oldUrl, String newUrl) {
        BigoHttpConfig bigoConfig = BigoHttpHolder.getInstance();
        if (bigoConfig == null) return;
        HostRewriteListener listener = bigoConfig.getHostRewriteListener();
        if (listener == null) return;
        listener.onHostRewritten(oldUrl, newUrl);
    }

    /**
     * Returns "" without a resolver; isIpAddress rejects it, so the URL is kept.
     */
    static String resolveHostAddress(String host) {
        BigoHttpConfig bigoConfig = BigoHttpHolder.getInstance();
        if (bigoConfig != null) {
            HostResolver resolver = bigoConfig.getHostResolver();
            if (resolver != null) {
                return resolver.resolveHost(host);
            }
        }
        return "";
    }
}
