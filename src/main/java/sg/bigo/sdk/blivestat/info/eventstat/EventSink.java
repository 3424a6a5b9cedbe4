package sg.bigo.sdk.blivestat.info.eventstat;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.bigo.sdk.blivestat.ReportTrigger;
import sg.bigo.sdk.blivestat.ad.StatConfig;
import sg.bigo.sdk.blivestat.device.ExecutorHelper;
import sg.bigo.sdk.blivestat.info.BigoCommonEvent;
import sg.bigo.sdk.blivestat.info.eventstat.common.EventStatsEncoder;
import sg.bigo.sdk.blivestat.report.ReportRouter;
import sg.bigo.sdk.blivestat.state.IntervalConfig;

/**
 * Packs reported events into BigoCommonEvent records, encodes them and hands the bytes to the HTTP
 * sender, which caches and sends them; key is the data type whose report url is used. Deferred
 * events go out together: when maxDeferred are queued, deferDelay ms after the first, or on flush.
 * All methods but setLogExtra run on the ExecutorHelper thread.
 */
public class EventSink {
    private static int deferDelay = 30000;
    private static int maxDeferred = 20;
    private final Context context;
    private volatile Map<String, String> logExtra = new HashMap<>();
    private final SparseArray<List<BigoCommonEvent>> deferred = new SparseArray<>();
    private final SparseIntArray deferredPriority = new SparseIntArray();
    private ExecutorHelper.ScheduledTask deferTask;

    public EventSink(Context context) {
        this.context = context;
    }

    public static void setDeferDelay(int delayMs) {
        deferDelay = delayMs;
    }

    public static void setMaxDeferred(int count) {
        maxDeferred = count;
    }

    public void start() {
        resend();
    }

    /**
     * The extras go into the log_extra of every later event; append keeps the earlier ones.
     */
    public synchronized void setLogExtra(Map<String, String> extra, boolean append, ReportTrigger callback) {
        Map<String, String> merged = append ? new HashMap<>(logExtra) : new HashMap<String, String>();
        if (extra != null) {
            merged.putAll(extra);
        }
        logExtra = merged;
        if (callback != null) {
            callback.trigger();
        }
    }

    public void handle(String table, Map<String, String> event, boolean isDefer, boolean isImportant, int key) {
        // The current page report is sent at 99, which the send callback counts as a page report.
        int priority = "010106001".equals(table) ? 99 : isImportant ? 10 : 5;
        if (!isDefer) {
            send(key, Collections.singletonList(build(table, event)), priority);
            return;
        }
        List<BigoCommonEvent> list = deferred.get(key);
        if (list == null) {
            list = new ArrayList<>();
            deferred.put(key, list);
        }
        list.add(build(table, event));
        deferredPriority.put(key, Math.max(priority, deferredPriority.get(key)));
        if (list.size() >= maxDeferred) {
            flush();
        } else if (deferTask == null) {
            deferTask = ExecutorHelper.schedule(() -> {
                deferTask = null;
                flush();
            }, deferDelay);
        }
    }

    public void handleList(String table, List<Map<String, String>> events, int key) {
        List<BigoCommonEvent> list = new ArrayList<>();
        for (Map<String, String> event : events) {
            list.add(build(table, event));
        }
        send(key, list, 5);
    }

    public void report(String eventId, List<Map<String, String>> events, int key) {
        handleList(eventId, events, key);
    }

    /**
     * Sends every deferred event now, one message per key.
     */
    public void flush() {
        for (int i = 0; i < deferred.size(); i++) {
            send(deferred.keyAt(i), deferred.valueAt(i), deferredPriority.get(deferred.keyAt(i)));
        }
        deferred.clear();
        deferredPriority.clear();
    }

    /**
     * Sends the events reported before init, which wait in EventCache, now.
     */
    public void resend() {
        for (CacheEvent e : EventCache.getInstance().takeAll()) {
            handle(e.eventId, e.events, false, e.isHightPri, e.type);
        }
    }

    /**
     * Cancels the timer of the deferred events; they go out with the next flush.
     */
    public void reset() {
        ExecutorHelper.cancel(deferTask);
        deferTask = null;
    }

    private BigoCommonEvent build(String table, Map<String, String> event) {
        BigoCommonEvent e = new BigoCommonEvent();
        e.fillInfo(context, StatConfig.getConfig());
        e.event_id = table;
        e.event_info = event;
        e.log_extra.putAll(logExtra);
        return e;
    }

    private void send(int key, List<BigoCommonEvent> events, int priority) {
        if (events.isEmpty()) {
            return;
        }
        List<Pair<String, Long>> records = new ArrayList<>();
        byte[] bytes = EventStatsEncoder.getInstance().encodeEvents(context,
                String.valueOf(IntervalConfig.getInterval()), events, null, true, records);
        ReportRouter.senderFor(context, 1).reportBytes(key, bytes, priority, records);
    }
}
