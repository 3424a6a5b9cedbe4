/*
 * Runs every request through HostIpUtil.rewriteHost, so its host may become a resolved IP, then
 * proceeds with the rebuilt request. A changed URL is reported to the rewrite listener, and a
 * changed host is logged outside release builds.
 */
package sg.bigo.bigohttp.pool;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.BigoHttpHolder;
import sg.bigo.bigohttp.BigoHttpLog;

public class HostRewriteInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String oldHost = request.url() != null && !TextUtils.isEmpty(request.url().host()) ? request.url().host() : null;
        String oldUrl = request.url() != null ? request.url().toString() : null;
        String rewriteUrl = HostIpUtil.rewriteHost(oldUrl);
        // A new Request is built even when rewriteHost returned the URL unchanged.
        Request newRequest = request.newBuilder().url(rewriteUrl).build();
        String newHost = newRequest.url() != null && !TextUtils.isEmpty(newRequest.url().host()) ? newRequest.url().host() : null;
        // Fires on any textual change to the URL, independent of the host-only comparison used for
        // logging below.
        if (oldUrl != null && rewriteUrl != null && !rewriteUrl.equals(oldUrl)) {
            HostRewriteHelper.notifyHostRewritten(oldUrl, rewriteUrl);
        }
        // Hosts are compared ignoring case. Logging happens only outside a release build.
        if (!BigoHttpHolder.isRelease() && oldHost != null && newHost != null && !oldHost.equalsIgnoreCase(newHost)) {
            BigoHttpLog.info("HttpHostReplace", "old host:" + (request.url() == null ? "" : request.url().host()) + "\n"
                    + "new host:" + (newRequest.url() == null ? "" : newRequest.url().host()) + "\n");
        }
        return chain.proceed(newRequest);
    }
}
