/*
 * Maps a host name to the list of addresses it resolves to.
 */
package sg.bigo.sdk.blivestat.ad;

import java.net.InetAddress;
import java.util.List;

public interface DnsResolver {
    /**
     * 将主机名解析为地址列表
     */
    List<InetAddress> resolve(String hostName);
}
