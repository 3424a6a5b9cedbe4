package sg.bigo.webcache.file;

import android.net.Uri;

public final class UrlUtil {
    private UrlUtil() {
    }

    /** scheme://authority/path: the url without its query and fragment. */
    public static String toCacheKey(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getEncodedAuthority() == null) {
            return url;
        }
        return uri.getScheme() + "://" + uri.getEncodedAuthority() + (uri.getEncodedPath() == null ? "" : uri.getEncodedPath());
    }
}
