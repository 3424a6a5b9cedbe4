/*
 * Called with the new URL, old URL and Host header value after each replacement.
 */
package sg.bigo.bigohttp.metrics;

public interface HostReplaceListener {
     void onHostReplaced(String newUrl, String oldUrl, String host);
}
