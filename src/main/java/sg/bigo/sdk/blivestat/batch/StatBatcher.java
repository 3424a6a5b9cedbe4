/*
 * Collects per-key Aggregate rows in memory and reports them as one batch of string maps through
 * the EventSink, at most once per 60-second window measured with SystemClock.elapsedRealtime.
 * flushIfDue reports at once when the window since startTime has passed, or else posts one delayed
 * task for the time that is left. flush turns each Aggregate into a map, clears the table and
 * resets startTime to 0. pendingTask is shared between the scheduler and the task body, so only
 * one delayed flush is outstanding at a time, and cancel drops it without reporting.
 */
package sg.bigo.sdk.blivestat.batch;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.bigo.sdk.blivestat.device.ExecutorHelper;
import sg.bigo.sdk.blivestat.info.eventstat.EventSink;

public final class StatBatcher {
    private EventSink reporter;
    /**
     * Start of the current window in elapsedRealtime milliseconds; 0 means no window is open, and
     * every flush sets it back to 0.
     */
    private long startTime;
    /**
     * Rows waiting for the next flush, keyed by string; flush empties the table after it has built
     * the maps.
     */
    private Map<String, Aggregate> aggregates = new HashMap<>();
    private ExecutorHelper.ScheduledTask pendingTask = null;

    public StatBatcher(Context context, EventSink eventSink) {
        this.reporter = eventSink;
    }

    private void cancelPending() {
        ExecutorHelper.cancel(this.pendingTask);
        // Clearing the field lets the next scheduleFlush post a fresh task.
        this.pendingTask = null;
    }

    private void flush() {
        this.startTime = 0;
        if (this.aggregates.isEmpty()) {
            return;
        }
        Collection<Aggregate> rows = this.aggregates.values();
        List<Map<String, String>> mapList = new ArrayList<>();
        for (Aggregate a : rows) {
            mapList.add(a.toMap());
        }
        // Cleared only after every row has been turned into a map of strings, so each row is
        // reported once and later changes to the table do not reach the list.
        this.aggregates.clear();
        this.reporter.report("050101040", mapList, 1);
    }

    public void flushIfDue() {
        if (this.aggregates.isEmpty()) {
            return;
        }
        // With startTime 0 nothing is flushed or scheduled. Example: startTime 1000 and now 46000
        // give a delta of 45000, below 60000, so a flush is scheduled 15000 ms later; at 61000 or
        // later it flushes at once.
        if (this.startTime != 0) {
            long delta = SystemClock.elapsedRealtime() - this.startTime;
            if (delta >= 60000) {
                flush();
            } else {
                scheduleFlush(60000 - delta);
            }
        }
    }

    public void cancel() {
        // Drops the pending flush without reporting; the aggregates stay in memory.
        cancelPending();
    }

    private void scheduleFlush(long after) {
        // If a task is already posted, its delay stands and the new one is ignored, so repeated
        // calls never stack flushes.
        if (this.pendingTask == null) {
            this.pendingTask = ExecutorHelper.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // Cleared before flushing so that a later flushIfDue can schedule again.
                    StatBatcher.this.pendingTask = null;
                    StatBatcher.this.flush();
                }
            }, after);
        }
    }

    private static final class Aggregate {
        private int countA = 0;
        private int countB = 0;
        private int countC = 0;
        private int countD = 0;
        private int countSum = 0;
        private Map<String, Integer> extraCounts = new HashMap();
        private String metric;
        private int noLinkCount = 0;
        private int sumA = 0;
        private int sumB = 0;
        private int sumC = 0;
        private int sumD = 0;
        private String type;

        private Aggregate() {
        }

        /**
         * Averages use integer division, and a zero count yields 0 instead of dividing by zero:
         * sumA 250 over countA 3 gives "83". Extra counts are written last, so one that shares a
         * fixed key replaces it.
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("metric", this.metric);
            map.put("type", this.type);
            map.put("countSum", String.valueOf(this.countSum));
            map.put("countA", String.valueOf(this.countA));
            map.put("countB", String.valueOf(this.countB));
            map.put("countC", String.valueOf(this.countC));
            map.put("countD", String.valueOf(this.countD));
            int countA = this.countA;
            map.put("avgA", String.valueOf(countA == 0 ? 0 : this.sumA / countA));
            int countB = this.countB;
            map.put("avgB", String.valueOf(countB == 0 ? 0 : this.sumB / countB));
            int countC = this.countC;
            map.put("avgC", String.valueOf(countC == 0 ? 0 : this.sumC / countC));
            int countD = this.countD;
            map.put("avgD", String.valueOf(countD == 0 ? 0 : this.sumD / countD));
            map.put("nolinkd", String.valueOf(this.noLinkCount));
            for (Map.Entry<String, Integer> e : this.extraCounts.entrySet()) {
                map.put(e.getKey(), e.getValue().toString());
            }
            return map;
        }
    }
}
