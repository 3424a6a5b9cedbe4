/*
 * Swaps a URL's host for the address the configured HostResolver returns, keeping the rest of the
 * string; any exception or non-IP answer returns the URL unchanged.
 */
package sg.bigo.bigohttp.pool;

import android.text.TextUtils;

import java.net.URI;

import android.util.Patterns;

public class HostIpUtil {

    public static String rewriteHost(String url) {
        try {
            if (TextUtils.isEmpty(url)) return url;
            URI originUri = new URI(url);
            String oldHost = originUri.getHost(); // hostname just includes domain name
            String newIp = HostRewriteHelper.resolveHostAddress(oldHost);
            if (isIpAddress(newIp)) {
                String authority = originUri.getRawAuthority();
                int hostStart = url.indexOf(oldHost, url.indexOf("//") + 2 + authority.lastIndexOf('@') + 1);
                return url.substring(0, hostStart) + newIp + url.substring(hostStart + oldHost.length());
            }
        } catch (Exception e) {
        }
        return url;
    }

    private static boolean isIpAddress(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            int idx = ip.indexOf(":");
            if (idx != -1) {
                ip = ip.substring(0, idx);
            }
            return Patterns.IP_ADDRESS.matcher(ip).matches();
        }
        return false;
    }
}
