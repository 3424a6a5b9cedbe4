package sg.bigo.bigohttp.pool;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.b0;
import okhttp3.o;
import okhttp3.s;

import sg.bigo.bigohttp.BigoHttpHolder;
import sg.bigo.bigohttp.BigoHttpLog;

public class HostRewriteInterceptor implements o {

    /**
     * Swaps the URL host for a resolved IP when one resolves. Otherwise the request is rebuilt
     * with the same URL.
     */
    @Override
    public b0 z(o.z chain) throws IOException {
        s request = chain.request();
        String oldHost = request.c() != null && !TextUtils.isEmpty(request.c().a()) ? request.c().a() : null;
        String oldUrl = request.c() != null ? request.c().toString() : null;
        String rewriteUrl = HostIpUtil.rewriteHost(oldUrl);
        s newRequest = request.a().y(rewriteUrl).z();
        String newHost = newRequest.c() != null && !TextUtils.isEmpty(newRequest.c().a()) ? newRequest.c().a() : null;
        // The listener fires only when the URL text actually changed.
        if (oldUrl != null && rewriteUrl != null && !rewriteUrl.equals(oldUrl)) {
            HostRewriteHelper.notifyHostRewritten(oldUrl, rewriteUrl);
        }
        // Hosts are compared ignoring case. Logging happens only while the holder is not enabled.
        if (!BigoHttpHolder.isEnabled() && oldHost != null && newHost != null && !oldHost.equalsIgnoreCase(newHost)) {
            BigoHttpLog.info("HttpHostReplace", "old host:" + (request.c() == null ? "" : request.c().a()) + "\n"
                    + "new host:" + (newRequest.c() == null ? "" : newRequest.c().a()) + "\n");
        }
        return chain.proceed(newRequest);
    }
}
