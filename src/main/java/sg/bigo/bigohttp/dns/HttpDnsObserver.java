/*
 * Empty marker type passed to the configured resolver's setObserver.
 */
package sg.bigo.bigohttp.dns;

public interface HttpDnsObserver {

}
