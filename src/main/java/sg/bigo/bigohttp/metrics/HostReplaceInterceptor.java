/*
 * Redirects https requests to a mapped target while keeping a chosen name in the Host header. For
 * each request it merges the provider's tables, looks for a key that prefixes the scheme-less URL,
 * swaps the host and reports the change through HostMapRegistry.
 */
package sg.bigo.bigohttp.metrics;

import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.BigoHttpConfig;
import sg.bigo.bigohttp.BigoHttpHolder;

/**
 * Sends https requests whose URL (without scheme) starts with a configured prefix
 * to the mapped host and sets the Host header from the mapping.
 */
public class HostReplaceInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        BigoHttpConfig config = BigoHttpHolder.getInstance();
        // Built fresh for each request, so provider changes apply from the next request on.
        Map<String, Pair<String, String>> map = new ConcurrentHashMap<>();
        if (request.url() == null || config == null) return chain.proceed(request);
        HostMappingProvider provider = config.getHostMappingProvider();
        if (provider == null) {
            return chain.proceed(request);
        }
        String urlString = request.url().toString();
        String host = request.url().host();
        Map<String, Pair<String, String>> overrideHostMap = provider.getOverrideHosts();
        Map<String, Pair<String, String>> mappedHostMap = provider.getMappedHosts();
        if (urlString.startsWith("http://") || (overrideHostMap == null && mappedHostMap == null))
            return chain.proceed(request);

        // ConcurrentHashMap rejects null keys and values, so a provider map holding either throws
        // here. Override entries go in last and win over mapped hosts with the same key.
        if (mappedHostMap != null) {
            map.putAll(mappedHostMap); // 添加映射host
        }

        if (overrideHostMap != null) {
            map.putAll(overrideHostMap);
        }

        String urlWithoutScheme = urlString;
        if (urlString.startsWith("http://")) {
            urlWithoutScheme = urlString.substring(7);
        } else if (urlString.startsWith("https://")) {
            urlWithoutScheme = urlString.substring(8);
        }

        // The first match in ConcurrentHashMap iteration order wins, and that order is not fixed,
        // so overlapping keys such as "a.com" and "a.com/v1" may pick either.
        Set<Map.Entry<String, Pair<String, String>>> entries = map.entrySet();
        for (Map.Entry<String, Pair<String, String>> entry : entries) {
            if (!TextUtils.isEmpty(entry.getKey()) && urlWithoutScheme.startsWith(entry.getKey())) {
                Pair<String, String> value = entry.getValue();

                if (value == null){
                    continue;
                }

                // A matching entry with an empty target or Host value ends the search and sends
                // the request unchanged.
                if (TextUtils.isEmpty(value.first) || TextUtils.isEmpty(value.second)) {
                    return chain.proceed(request);
                }

                String url = urlString.replaceFirst(host, value.first);
                Request.Builder builder = request.newBuilder();
                request = builder.url(url).header("Host", value.second).build();
                HostMapRegistry.notifyReplaced(url, urlString, value.second);
                break;
            }
        }
        return chain.proceed(request);
    }
}
