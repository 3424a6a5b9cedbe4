package sg.bigo.web.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/** URL forms used in the web reports. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** scheme://authority/path, without query and fragment; "" for an empty url. */
    public static String normalize(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getEncodedAuthority() == null) {
            return url;
        }
        return uri.getScheme() + "://" + uri.getEncodedAuthority() + (uri.getEncodedPath() == null ? "" : uri.getEncodedPath());
    }

    public static String formatUrl(String url) {
        return normalize(url);
    }

    /** Adds each query parameter of the url to the params, under its own name. */
    public static void appendUrlParams(String url, Map<String, String> params) {
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            return;
        }
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
    }
}
