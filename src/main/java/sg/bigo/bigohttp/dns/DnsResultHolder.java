/*
 * Holds four public per-thread address lists. A value set by one thread is invisible to other
 * threads, and each list reads as null on a thread until that thread sets it.
 */
package sg.bigo.bigohttp.dns;

import java.net.InetAddress;
import java.util.List;

public class DnsResultHolder {
    public ThreadLocal<List<InetAddress>> cachedAddresses = new ThreadLocal<>();
    public ThreadLocal<List<InetAddress>> resolvedAddresses = new ThreadLocal<>();
    public ThreadLocal<List<InetAddress>> fallbackAddresses = new ThreadLocal<>();
    public ThreadLocal<List<InetAddress>> backupAddresses = new ThreadLocal<>();

    public DnsResultHolder() {
        new ThreadLocal<>();
        new ThreadLocal<>();
        new ThreadLocal<>();
    }
}
