/*
 * Passes BigoHttp host-replace events to an HttpEventListener with the arguments in the same
 * order; a null listener drops them.
 */
package app.dns.bridge;

public class TraceForwarder implements sg.bigo.bigohttp.metrics.HostReplaceListener {
    private final HttpEventListener listener;

    public TraceForwarder(HttpEventListener provider) {
        this.listener = provider;
    }

    @Override
    public void onHostReplaced(String newUrl, String oldUrl, String host) {
        HttpEventListener eventProvider = this.listener;
        if (eventProvider != null) {
            eventProvider.onHostReplaced(newUrl, oldUrl, host);
        }
    }
}
