package app.dns.bridge;

/**
 * A null listener is allowed, and events are then dropped. The listener is fixed at construction.
 */
public class EventForwarder implements sg.bigo.bigohttp.c.y {
    private final HttpEventListener listener;

    public EventForwarder(HttpEventListener provider) {
        this.listener = provider;
    }

    @Override
    public void z(String host, String target) {
        HttpEventListener eventProvider = this.listener;
        if (eventProvider != null) {
            eventProvider.onHostRewritten(host, target);
        }
    }
}
