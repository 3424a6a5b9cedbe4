package sg.bigo.sdk.blivestat.info.eventstat;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Events reported before init, in memory and per type, until EventSink takes them.
 */
public final class EventCache {
    private static final EventCache INSTANCE = new EventCache();
    private final SparseArray<List<CacheEvent>> events = new SparseArray<>();

    public static EventCache getInstance() {
        return INSTANCE;
    }

    public synchronized int getCount(int type) {
        List<CacheEvent> list = events.get(type);
        return list == null ? 0 : list.size();
    }

    public synchronized void cache(Context context, CacheEvent event, int type) {
        List<CacheEvent> list = events.get(type);
        if (list == null) {
            list = new ArrayList<>();
            events.put(type, list);
        }
        list.add(event);
    }

    /**
     * Returns every cached event, oldest first per type, and empties the cache.
     */
    public synchronized List<CacheEvent> takeAll() {
        List<CacheEvent> all = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            all.addAll(events.valueAt(i));
        }
        events.clear();
        return all;
    }
}
