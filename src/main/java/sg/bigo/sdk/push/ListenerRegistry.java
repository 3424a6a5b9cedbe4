/*
 * Keeps a list of EventCallback objects with no duplicates and passes each new token and its type
 * to every one, in the order they were added. Both methods lock the instance, so callbacks run
 * while the lock is held.
 */
package sg.bigo.sdk.push;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry implements PushSdk.StatsCallback {

    private List<EventCallback> listeners = new ArrayList<>(4);

    @Override
    public synchronized void addCallback(EventCallback cb) {
        if (cb == null) {
            return;
        }
        // Duplicates are judged by equals, so adding the same callback twice has no effect.
        if (listeners.contains(cb)) {
            return;
        }
        listeners.add(cb);
    }

    @Override
    public synchronized void onNewToken(String token, int type) {
        for (EventCallback l : listeners) {
            l.onNewToken(token, type);
        }
    }
}
