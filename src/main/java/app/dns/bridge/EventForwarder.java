/*
 * Passes BigoHttp host-rewrite events on to an HttpEventListener unchanged, in the same argument
 * order; with a null listener each event is dropped.
 */
package app.dns.bridge;

public class EventForwarder implements sg.bigo.bigohttp.pool.HostRewriteListener {
    private final HttpEventListener listener;

    public EventForwarder(HttpEventListener provider) {
        this.listener = provider;
    }

    @Override
    public void onHostRewritten(String oldUrl, String newUrl) {
        HttpEventListener eventProvider = this.listener;
        if (eventProvider != null) {
            eventProvider.onHostRewritten(oldUrl, newUrl);
        }
    }
}
