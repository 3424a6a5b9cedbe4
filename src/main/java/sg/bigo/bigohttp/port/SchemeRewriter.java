/*
 * Rewrites a request's URL between http and https, keeping host, path and query and taking the
 * port from PortResolver's map for the target scheme. A missing or out-of-range port (-1, 0 or
 * above 65535) falls back to the scheme default, 443 for https and 80 for http. Null requests, and
 * requests already on the target scheme, come back unchanged.
 */
package sg.bigo.bigohttp.port;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class SchemeRewriter {
    public static Request toHttps(Request request) {
        if (request == null || request.isHttps()) {
            return request;
        }
        int port = PortResolver.getPort("https", request.url().host());
        if (port <= 0 || port > 65535) {
            port = HttpUrl.defaultPort("https");
        }
        HttpUrl.Builder builder = request.url().newBuilder();
        builder.scheme("https");
        builder.port(port);
        return request.newBuilder().url(builder.build()).build();
    }

    public static Request toHttp(Request request) {
        if (request == null || !request.isHttps()) {
            return request;
        }
        int port = PortResolver.getPort("http", request.url().host());
        if (port <= 0 || port > 65535) {
            port = HttpUrl.defaultPort("http");
        }
        HttpUrl.Builder builder = request.url().newBuilder();
        builder.scheme("http");
        builder.port(port);
        return request.newBuilder().url(builder.build()).build();
    }
}
