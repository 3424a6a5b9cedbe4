package sg.bigo.webcache.file;

import android.net.Uri;

public final class UrlUtil {
    private UrlUtil() {
    }

    /** host + path, so one resource is one key whatever its scheme, query or fragment. */
    public static String toCacheKey(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null) {
            return url;
        }
        return uri.getHost().toLowerCase() + (uri.getPath() == null ? "" : uri.getPath());
    }
}
