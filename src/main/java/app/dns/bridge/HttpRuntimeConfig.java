/*
 * Runtime network settings read by BigoHttpClient and, through it, by PingStatus. The caches feed
 * the long and default clients, and the interceptor lists feed only the long client. The user
 * agent becomes the request header and the BigoHttp tag, while bad hosts and host ports drive the
 * pings. A null from a nullable getter means that item is skipped.
 */
package app.dns.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cache;
import okhttp3.Interceptor;

public interface HttpRuntimeConfig {

    @Nullable
    List<Interceptor> getDebugInterceptors();

    @NonNull
    HashMap<String, String> getHostOverrides();

    @Nullable
    List<Interceptor> getInterceptors();

    @Nullable
    HashMap<String, Integer> getHostPorts();

    @Nullable
    Cache getPrimaryCache();

    @Nullable
    List<Interceptor> getDebugNetworkInterceptors();

    @NonNull
    String getUserAgent();

    int getDnsQueryMode();

    @Nullable
    List<Interceptor> getNetworkInterceptors();

    @Nullable
    HashSet<String> getBadHosts();

    @Nullable
    Cache getFallbackCache();

    Set<String> getHostSet();

    @NonNull
    HashSet<String> getDefaultHosts();
}
