package sg.bigo.bigohttp.pool;

/**
 * The result is used only if it matches IpRegex, optionally followed by a port.
 */
public interface HostResolver {
    String resolveHost(String urlHost);
}
