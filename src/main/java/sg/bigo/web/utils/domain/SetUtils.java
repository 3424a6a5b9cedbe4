package sg.bigo.web.utils.domain;

import android.net.Uri;

import java.util.Set;

/**
 * Host matching for the allow/block lists: an entry matches its own host and every subdomain of it.
 */
public final class SetUtils {
    private SetUtils() {
    }

    public static boolean matchDomain(Set<String> domains, String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String d : domains) {
            if (host.equals(d) || host.endsWith("." + d)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchUrl(Set<String> domains, String url) {
        return matchDomain(domains, url);
    }
}
