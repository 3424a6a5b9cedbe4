/*
 * Declares no methods; it is only the listener type that DnsResolver.lookup accepts.
 */
package sg.bigo.bigohttp.dns;

public interface DnsListener {
}
