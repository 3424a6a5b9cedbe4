package sg.bigo.web.report;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Receives the cookies the overwall tunnel's client saves for a URL. */
public interface CookiesSyncer {
    void sync(HttpUrl url, List<Cookie> cookies);
}
