/*
 * Collapses the five state machine states into three connection states (0, 1, 2) shared by
 * LinkdClient, ReconnectScheduler and external listeners, and notifies listeners only when the
 * collapsed value actually changes.
 */
package sg.bigo.bigowebsocket.linkdwrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class LinkdConnState{
    public interface ConnStateListener {
        void onLinkdConnChanged(int state);
    }

    private AtomicInteger state = new AtomicInteger(0);
    private final HashSet<ConnStateListener> listeners = new HashSet<>();

    public void removeListener(ConnStateListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    public void addListener(ConnStateListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Mapping: 0 and 1 give 0, 2 gives 1, 4 gives 2, and 3 keeps the previous value, so 2 followed
     * by 3 stays at 1 and sends no second notice.
     */
    void updateState(int linkdState) {
        int newState = this.state.get();
        switch(linkdState) {
            case 0:
            case 1:
                newState = 0;
                break;
            case 2:
                newState = 1;
                break;
            case 3:
            default:
                break;
            case 4:
                newState = 2;
        }

        // getAndSet compares and stores in one atomic step; the copy taken under the lock lets a
        // listener remove itself during the callback, as ReconnectTask does.
        if (newState != this.state.getAndSet(newState)) {
            ArrayList<ConnStateListener> lstCopy;
            synchronized (listeners) {
                lstCopy = new ArrayList(listeners);
            }
            for (ConnStateListener listener : lstCopy) {
                listener.onLinkdConnChanged(newState);
            }
        }
    }


    public int getState() {
        return this.state.get();
    }
}
