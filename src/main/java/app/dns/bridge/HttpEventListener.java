/*
 * Receives host rewrite, host replacement and DNS resolution events; BigoHttpClient hands one
 * instance, possibly null, to the callbacks it installs in BigoHttp.
 */
package app.dns.bridge;

import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.util.List;

public interface HttpEventListener {

    void onHostRewritten(String oldUrl, String newUrl);

    /**
     * Takes the new URL first, the reverse of onHostRewritten.
     */
    void onHostReplaced(String newUrl, String oldUrl, String host);

    void onIpConflict(String host, List<InetAddress> currentIps, List<InetAddress> localIps);

    void onResolved(String host, @Nullable List<InetAddress> currentIps, @Nullable List<InetAddress> localIps);

    void onReset();
}
