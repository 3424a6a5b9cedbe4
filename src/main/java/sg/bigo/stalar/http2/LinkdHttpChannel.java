/*
 * Sends okhttp requests over the connection obtained from LinkdManager. selectStrategy picks a
 * routing strategy per URL from a host-prefix map and falls back to 3. execute copies the okhttp
 * Request into an HttpsRequest: the URL without its query, the body bytes, the method, query
 * parameters, headers, and app id and client IP from the config. It sends that as a RequestTask
 * only when the connection reports state 2, then rebuilds an okhttp Response from the
 * HttpsResponse for the callback. On a timeout or a missing connection the callback receives null.
 */
package sg.bigo.stalar.http2;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import sg.bigo.bigohttp.Callback;
import sg.bigo.bigohttp.linkd.LinkdChannel;
import sg.bigo.bigowebsocket.linkdwrapper.LinkdConnection;
import sg.bigo.bigowebsocket.linkdwrapper.packet.RequestTask;
import sg.bigo.stalar.websocket.LinkdManager;

public class LinkdHttpChannel implements LinkdChannel {

    private ChannelConfig config;
    /**
     * Read by selectStrategy; while it is null or empty, every URL gets strategy 3.
     */
    private Map<String, Integer> hostChannelMap;

    public LinkdHttpChannel(@NonNull ChannelConfig config) {
        this.config = config;
    }

    /**
     * Keeps one value per name, because queryParameter returns the first one, so ?a=1&a=2 yields
     * a=1. A name written with no value, as in ?a, returns null and is skipped.
     */
    private Map<String, String> extractQueryParams(Request request) {
        Map<String, String> params = new HashMap<>();
        HttpUrl url = request.url();
        for (String paramName: url.queryParameterNames()) {
            String paramVal = url.queryParameter(paramName);
            if (paramVal == null) {
                continue;
            }
            params.put(paramName, paramVal);
        }
        return params;
    }

    @Override
    public int selectStrategy(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return 3;
        }
        Map<String, Integer> hostStrategyMap = hostChannelMap;
        if (hostStrategyMap != null && hostStrategyMap.size() > 0) {
            if (url.startsWith("http://")) {
                url = url.substring(7);
            } else if (url.startsWith("https://")) {
                url = url.substring(8);
            }
            for (Map.Entry<String, Integer> ent : hostStrategyMap.entrySet()) {
                String domainPrefix = ent.getKey();
                if (url.startsWith(domainPrefix) && isSameHost(url, domainPrefix)) {
                    return ent.getValue();
                }
            }
        }
        return 3;
    }

    @Override
    public void execute(Request request, Callback<Response> callback) throws IOException {

        HttpsRequest httpsRequest = new HttpsRequest();
        httpsRequest.appId = config.getAppId();
        String url = request.url().toString();
        Logger.debug("HttpLinkdChannel", "http linkd url:" + url);
        // The query string is cut off because the parameters travel separately in params. A URL
        // with no '?' is kept whole.
        int queryIdx = url.indexOf("?");
        if (queryIdx < 0) {
            queryIdx = url.length();
        }
        httpsRequest.url = url.substring(0, queryIdx);
        httpsRequest.body = readBody(request);
        // readBody returns null only when writing the body fails. A request with no body sends an
        // empty array, so GET requests still go out.
        if (httpsRequest.body == null) {
            throw new IOException("read request body fail");
        }
        httpsRequest.method = request.method();
        httpsRequest.clientIp = config.getClientIp();
        httpsRequest.reqType = 1;
        httpsRequest.params.putAll(extractQueryParams(request));
        httpsRequest.headers.putAll(extractHeaders(request));
        httpsRequest.traceId = "";

        LinkdConnection linkdWrapper = LinkdManager.getLinkdWrapper();
        // state 2: linkd connected
        if (linkdWrapper != null && linkdWrapper.getConnState().getState() == 2) {
            RequestTask<HttpsResponse> task = new RequestTask<HttpsResponse>(httpsRequest) {
                @Override
                public void onTimeout() {
                    Logger.warn("HttpLinkdChannel", "http linkd channel res timeout:" + String.valueOf(request));
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }

                @Override
                public void onSuccess(HttpsResponse res) {
                    if (res != null) {
                        String contentType = res.headers.get("Content-Type");
                        // Header lookup is case-sensitive, so a header sent as content-type leaves
                        // the body untyped. The message is set to empty because Response.Builder
                        // refuses to build without one and HttpsResponse carries none. Every
                        // response header is copied onto the result.
                        ResponseBody body = ResponseBody.create(contentType == null ? null : MediaType.parse(contentType), res.body);
                        Response.Builder builder = new Response.Builder();
                        builder.request(request);
                        builder.protocol(Protocol.HTTP_2);
                        builder.message("");
                        builder.body(body);
                        builder.code(res.statusCode);
                        for (Map.Entry<String, String> header: res.headers.entrySet()) {
                            builder.header(header.getKey(), header.getValue());
                        }
                        Response response = builder.build();
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                }
            };
            linkdWrapper.send(task);
        } else {
            Logger.warn("HttpLinkdChannel", "http linkd channel req fail, linkd is empty or disconnect");
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    private Map<String, String> extractHeaders(Request request) {
        Map<String, String> headers = new HashMap<>();
        for (String headName: request.headers().names()) {
            String val = request.header(headName);
            if (val == null) {
                continue;
            }
            headers.put(headName, val);
        }
        return headers;
    }

    private boolean isSameHost(String hostport, String hostport1) {
        if (TextUtils.isEmpty(hostport) || TextUtils.isEmpty(hostport1)) {
            return false;
        }
        try {
            String host, host1;
            if (hostport.startsWith("http://") || hostport.startsWith("https://")) {
                host = new URI(hostport).getHost();
            } else {
                host = new URI("https://" + hostport).getHost();
            }
            if (hostport1.startsWith("http://") || hostport1.startsWith("https://")) {
                host1 = new URI(hostport1).getHost();
            } else {
                host1 = new URI("https://" + hostport1).getHost();
            }
            return !TextUtils.isEmpty(host) && host.equals(host1);
        } catch (Exception e) {
            Logger.warn("HttpLinkdChannel", "isSameHost", e);
            return false;
        }
    }

    /**
     * Writes the okhttp body into an okio Buffer to get its bytes. A missing body gives an empty
     * array. A write failure gives null, which execute turns into an IOException.
     */
    private byte[] readBody(Request request) {
        Buffer bodyBuffer = new Buffer();
        RequestBody requestBody = request.body();
        if (requestBody == null) {
            return new byte[0];
        }
        try {
            requestBody.writeTo(bodyBuffer);
        } catch (IOException e) {
            Logger.error("HttpLinkdChannel", "get body fail:" + request);
            return null;
        }
        return bodyBuffer.readByteArray();
    }
}
