package app.dns.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.k;
import okhttp3.o;

/**
 * Null interceptor lists, caches, bad-host set and port map are tolerated: callers skip them or
 * substitute empty collections. getUserAgent becomes the User-Agent header sent by execute.
 */
public interface HttpRuntimeConfig {

    @Nullable
    List<o> getDebugInterceptors();

    @NonNull
    HashMap<String, String> getHostOverrides();

    @Nullable
    List<o> getInterceptors();

    @Nullable
    HashMap<String, Integer> getHostPorts();

    @Nullable
    k getPrimaryCache();

    @Nullable
    List<o> getDebugNetworkInterceptors();

    @NonNull
    String getUserAgent();

    int getTimeoutMs();

    @Nullable
    List<o> getNetworkInterceptors();

    @Nullable
    HashSet<String> getBadHosts();

    @Nullable
    k getFallbackCache();

    Set<String> getHostSet();

    @NonNull
    HashSet<String> getDefaultHosts();
}
