/*
 * Pings each bad host one at a time. run takes a fresh copy of the bad-host list. pingNext sends a
 * GET to /ping on the host over the timeout client, and the callback calls pingNext again once the
 * request ends, so each request waits for the previous one. Hosts whose failure record is present
 * and not expired are skipped without a request. pingNext is synchronized because it is entered
 * both from run and from OkHttp callback threads.
 */
package app.dns.bridge;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

class PingTask implements Runnable {
    final BigoHttpClient client;
    /**
     * Consumed from the front by pingNext; it stays null until run has set it.
     */
    private List<String> hosts;

    PingTask(BigoHttpClient httpClient) {
        this.client = httpClient;
    }

    @Override
    public void run() {
        // Runs only while the network is available.
        if (sg.bigo.common.ThreadUtils.isNetworkAvailable()) {
            this.hosts = PingStatus.getBadHostList();

            pingNext();
        }
    }

    final synchronized void pingNext() {
        // Before run has set the list, nothing is sent.
        if (this.hosts != null) {
            if (!this.hosts.isEmpty()) {
                int failCount;
                List<String> pending = this.hosts;
                // Removed before the request, so each host is tried at most once per run.
                String host = pending.remove(0);
                PingStatus.FailedScheme failedScheme = PingStatus.getFailedScheme(host);
                // A host with no record, or an expired one, is pinged, and its stored fail count
                // is carried into the callback.
                if (failedScheme == null || failedScheme.isExpired()) {
                    if (failedScheme != null) {
                        failCount = failedScheme.failTimes;
                    } else {
                        failCount = 0;
                    }
                    HttpUrl.Builder builder = new HttpUrl.Builder();
                    builder.scheme("http");
                    builder.host(host);
                    builder.addPathSegment("ping");
                    int port = PingStatus.getPort("http", host);
                    // Ports outside 1..65535, including the -1 for an unknown host, fall back to
                    // HttpUrl.defaultPort("http").
                    if (port <= 0 || port > 65535) {
                        port = HttpUrl.defaultPort("http");
                    }
                    builder.port(port);
                    HttpUrl url = builder.build();
                    Request.Builder requestBuilder = new Request.Builder().url(url);
                    PingStatus.FailedScheme scheme = new PingStatus.FailedScheme();
                    requestBuilder.tag(scheme);
                    Request request = requestBuilder.build();
                    PingCallback callback = new PingCallback(this, url, failCount);
                    this.client.clientHolder.getTimeoutClient().newCall(request).enqueue(callback);
                    return;
                }
                // A skipped host moves straight to the next one by recursion, without a request.
                pingNext();
            }
        }
    }
}
