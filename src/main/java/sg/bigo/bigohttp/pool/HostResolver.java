package sg.bigo.bigohttp.pool;

/**
 * The result is used only if it matches Patterns.IP_ADDRESS, optionally followed by a port.
 */
public interface HostResolver {
    String resolveHost(String urlHost);
}
