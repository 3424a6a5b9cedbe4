/*
 * Builds and shares one OkHttp client for stat uploads and rewrites report URLs to mapped hosts.
 * getClient builds the client lazily and only once. buildClient wires a RetryInterceptor built
 * with 3, a network interceptor that logs the server address and response code, any extra network
 * interceptors, an optional event listener and HostDnsResolver. The resolver tries the external
 * DnsResolver first, then the system resolver while HttpStatSender's failCount is below 5, then
 * the built-in dns addresses. toBigoUrl looks hosts up in hostMap and checks them with canReplace,
 * whose answers are cached per host in resolvedHosts.
 */
package sg.bigo.sdk.blivestat.net.retry;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.EventListener;

import org.json.JSONObject;

import sg.bigo.common.AppContext;
import sg.bigo.sdk.blivestat.ad.DnsResolver;
import sg.bigo.sdk.blivestat.device.HostPatterns;
import sg.bigo.sdk.blivestat.log.LogRouter;
import sg.bigo.sdk.blivestat.log.WarnSwitch;

public class HttpUtils {
    /**
     * Like interceptors, this is read once in buildClient, so the built client keeps whatever
     * value was there at that moment.
     */
    private static EventListener clientExtension;
    /**
     * Read on every lookup rather than at build time, so a change applies without rebuilding the
     * client.
     */
    private static DnsResolver externDns;
    private static List<Interceptor> interceptors;
    /**
     * Volatile so that the unlocked read in getClient sees a fully assigned reference.
     */
    private static volatile OkHttpClient client;
    /**
     * Last-resort addresses for every lookup. Lookups shuffle a copy of this array, so its order
     * stays as set.
     */
    public static String[] dns = {"203.0.113.36", "203.0.113.100", "203.0.113.133"};
    /**
     * Keyed by the full mapped host text, port included, and holding whether that text matched
     * HostPatterns. A match that throws is not stored, so it is tried again next time.
     */
    private static final ConcurrentHashMap<String, Boolean> resolvedHosts = new ConcurrentHashMap<>();
    /**
     * While this is null, toBigoUrl returns every URL unchanged.
     */
    private static JSONObject hostMap = null;

    /**
     * Registered as a network interceptor, so it runs once per network attempt with a connection
     * in hand. The route's socket address is read before proceeding so it is still available to
     * the log line if proceed throws.
     */
    private static final class HttpServerIpInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            String url = null;
            if (!(chain.connection() == null || chain.connection().route() == null)) {
                url = chain.connection().route().socketAddress().toString();
            }
            try {
                Response response = chain.proceed(chain.request());
                if (response != null) {
                    WarnSwitch.warn("BLiveStatisSDK", "HttpUtils HttpServerIpInterceptor response code: " + response.code() + " Server=" + url);
                }
                // Non-200 and null responses are also logged at info level, which does not depend
                // on WarnSwitch.
                if (response == null || response.code() != 200) {
                    LogRouter.info("BLiveStatisSDK", response + ", Server = " + url);
                }
                return response;
            } catch (Exception e) {
                LogRouter.info("BLiveStatisSDK", "HttpUtils HttpServerIpInterceptor exception, Server= " + url);
                throw e;
            }
        }
    }

    private static final class HostDnsResolver implements Dns {
        @Override
        public List<InetAddress> lookup(String host) {
            new ArrayList<>();
            HttpStatSender sender = HttpStatSender.getInstance(AppContext.getContext());
            try {
                // A non-empty external result is returned at once. An empty result or any
                // exception falls through to the system lookup.
                if (externDns != null) {
                    List result = externDns.resolve(host);
                    WarnSwitch.warn("BLiveStatisSDK", "HttpUtils externDns lookup hostname: " + host + ", result:" + result);
                    if (result != null && !result.isEmpty()) {
                        return result;
                    }
                }
            } catch (Exception e) {
                LogRouter.info("BLiveStatisSDK", "extern lookup : " + host + e);
            }
            List<InetAddress> addresses = new ArrayList<>();
            // The system resolver is only tried while sending has not failed too often
            if (sender.failCount < 5) {
                try {
                    InetAddress[] allByName = InetAddress.getAllByName(host);
                    if (allByName != null) {
                        for (InetAddress address : allByName) {
                            addresses.add(address);
                            if (address != null) {
                                WarnSwitch.warn("BLiveStatisSDK", "HttpUtils inetAddress getAllByName, getHostName: "
                                        + address.getHostName() + ", getHostAddress:" + address.getHostAddress());
                            }
                        }
                    }
                    // An empty system result falls through to the fallback list, and an
                    // UnknownHostException or SecurityException does the same through the catch
                    // below.
                    if (!addresses.isEmpty()) {
                        WarnSwitch.warn("BLiveStatisSDK", "HttpUtils use system lookup ip " + addresses + ", failed count: " + sender.failCount);
                        return addresses;
                    }
                } catch (SecurityException | UnknownHostException e) {
                    LogRouter.info("BLiveStatisSDK", "system lookup : " + host + e);
                }
            }
            // Fall back to the built-in server addresses in random order
            List<String> fallbackIps = new ArrayList<>(Arrays.asList(dns));
            // The shuffle works on a copy, so the shared array is never reordered.
            Collections.shuffle(fallbackIps);
            // Each entry is a literal address, so getAllByName parses it without a network query.
            // The contains check drops repeats, and an entry that fails to parse is skipped. With
            // three entries the result holds up to three addresses in shuffled order, and it is
            // empty if every step fails.
            for (String ip : fallbackIps) {
                try {
                    for (InetAddress address : InetAddress.getAllByName(ip)) {
                        if (!addresses.contains(address)) {
                            addresses.add(address);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            WarnSwitch.warn("BLiveStatisSDK", "HttpUtils use hardcode ip " + addresses + ", failed count: " + sender.failCount);
            return addresses;
        }
    }

    /**
     * getClient calls this under the class lock. Connect timeout is 40 s and read and write
     * timeouts are 60 s.
     */
    private static void buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(40000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(true);
        // Application interceptors run before the network interceptors added below, so the
        // RetryInterceptor wraps the whole network exchange.
        builder.addInterceptor(new RetryInterceptor(3));
        builder.addNetworkInterceptor(new HttpServerIpInterceptor());
        builder.dns(new HostDnsResolver());
        // With NO_PROXY the client connects straight to the addresses HostDnsResolver returns, so
        // the resolver decides the target.
        builder.proxy(Proxy.NO_PROXY);
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addNetworkInterceptor(interceptor);
            }
        }
        EventListener extension = clientExtension;
        if (extension != null) {
            builder.eventListener(extension);
        }
        client = builder.build();
        // The dispatcher limits apply to enqueued calls, capping them at 5 per host and 5 overall,
        // so getMaxRequests reports 5 unless changed elsewhere.
        client.dispatcher().setMaxRequestsPerHost(5);
        client.dispatcher().setMaxRequests(5);
    }

    /**
     * Like getRunningCalls, this goes through getClient, so calling it builds the client if
     * needed.
     */
    public static int getMaxRequests() {
        return getClient().dispatcher().getMaxRequests();
    }

    /**
     * In this double-checked locking, the unlocked check keeps the common path lock-free, and the
     * second check inside the lock stops two racing threads from both building a client.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpUtils.class) {
                if (client == null) {
                    buildClient();
                }
            }
        }
        return client;
    }

    public static int getRunningCalls() {
        return getClient().dispatcher().runningCallsCount();
    }

    /**
     * For "b.example.com:8443", the pattern is matched against "b.example.com", the text before
     * the first char 58 (a colon), and the answer is cached under the full "b.example.com:8443".
     * matches() requires the whole host name to fit the pattern.
     */
    private static boolean canReplace(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        Boolean result = resolvedHosts.get(host);
        if (result != null) {
            return result;
        }
        Pattern PATTERN = HostPatterns.pattern;
        try {
            String hostName = host;
            int pos = hostName.indexOf(58);
            if (pos != -1) {
                hostName = hostName.substring(0, pos);
            }
            LogRouter.debug("BLiveStatisSDK", "canReplace pattern=" + PATTERN.pattern() + " host=" + host);
            boolean res = PATTERN.matcher(hostName).matches();
            resolvedHosts.put(host, res);
            return res;
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "HttpUtils canReplace error: pattern=" + PATTERN.pattern() + " host=" + host + " " + e.getMessage());
            return false;
        }
    }

    public static String toBigoUrl(String reportUrl) {
        WarnSwitch.warn("BLiveStatisSDK", "HttpUtils#toBigoUrl: " + reportUrl);
        if (hostMap == null) {
            return reportUrl;
        }
        if (TextUtils.isEmpty(reportUrl)) {
            return reportUrl;
        }
        try {
            String host = new URI(reportUrl).getHost();
            // An unmapped host yields no usable replacement, so canReplace returns false and the
            // URL passes through.
            String newhost = hostMap.optString(host);
            // Pattern.quote and quoteReplacement make the dots in the host and any $ or \ in the
            // new host count as literal text.
            if (canReplace(newhost)) {
                // Only the first occurrence of the host text, the host part, is swapped.
                return reportUrl.replaceFirst(Pattern.quote(host), Matcher.quoteReplacement(newhost));
            }
            return reportUrl;
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "HttpUtils,transform report error:" + e.toString());
            return reportUrl;
        }
    }
}
