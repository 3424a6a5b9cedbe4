/*
 * Base for bounded in-memory event logs. Each instance registers itself as an observer of the
 * AntiSdkClient singleton during construction, then stores events through addEvent. Once the
 * subclass's getMaxSize is reached, addEvent drops the oldest entry. Access to the list is
 * synchronized on the collector.
 */
package sg.bigo.sdk.antisdk.event;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import sg.bigo.sdk.antisdk.AntiSdkClient;
import sg.bigo.sdk.antisdk.bio.models.EventModel;

public abstract class EventCollector implements Observer {

    private LinkedList<EventModel> events;

    protected EventCollector() {
        events = new LinkedList<>();
        AntiSdkClient.getInstance().addObserver(this);
    }

    @NonNull
    @Override
    public synchronized String toString() {
        List<EventModel> events = getEvents();
        StringBuilder sb = new StringBuilder();
        // Each event is followed by a semicolon, the last one included: two events give "a;b;",
        // and none gives an empty string.
        for (EventModel event : events) {
            sb.append(event.toString());
            sb.append(";");
        }
        return sb.toString();
    }

    public abstract int getMaxSize();

    // Keeps at most getMaxSize() events, dropping the oldest first
    protected synchronized void addEvent(EventModel eventModel) {
        // Only one entry is removed per call, so after getMaxSize falls from 5 to 3, a full list
        // of 5 stays at 5 with each add.
        if (events.size() >= getMaxSize()) {
            events.pollFirst();
        }
        events.addLast(eventModel);
    }

    /**
     * Hands out the list itself, not a copy.
     */
    public synchronized List<EventModel> getEvents() {
        return events;
    }

    /**
     * Notifications from the client are ignored here.
     */
    @Override
    public void update(Observable o, Object arg) {
    }
}
