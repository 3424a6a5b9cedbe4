/*
 * Receives the URL before and after a HostRewriteInterceptor rewrite.
 */
package sg.bigo.bigohttp.pool;

public interface HostRewriteListener {

    // 域名重写导致url不等，调用这里
    void onHostRewritten(String oldUrl, String newUrl);

}
