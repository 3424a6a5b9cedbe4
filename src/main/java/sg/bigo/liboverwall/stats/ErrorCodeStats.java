/*
 * Counts, per key, how often each integer error code was recorded, and publishes those counts
 * through the inherited statistics entity. record adds to the counts under a lock. getStat renders
 * each key's counts into the inherited extra map and then empties the counts, so each getStat
 * reports only the codes recorded since the previous one. The extra strings stay until reset, and
 * a key with no new codes keeps its old string.
 */
package sg.bigo.liboverwall.stats;

import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Map;

import sg.bigo.liboverwall.INetChanStatEntity;

public class ErrorCodeStats extends NetChanStats {
    private final Object mLock;
    /**
     * Maps each key to a table from error code to count; every read and write goes through mLock.
     */
    private volatile HashMap<String, SparseIntArray> mCounts;

    public ErrorCodeStats(String netChanName) {
        super(netChanName);
        this.mLock = new Object();
        this.mCounts = new HashMap<>();
    }

    private void flushCounts() {
        for(Map.Entry<String, SparseIntArray> entry : this.mCounts.entrySet()) {
            this.mExtra.put(entry.getKey(), this.formatCounts(entry.getValue()));
        }
    }

    @Override
    public INetChanStatEntity getStat() {
        synchronized(this.mLock) {
            this.flushCounts();
            this.mCounts.clear();
        }
        return super.getStat();
    }

    public void record(String key, int error) {
        if(key != null && this.mLock != null && this.mCounts != null) {
            synchronized(this.mLock) {
                SparseIntArray counts = this.mCounts.get(key);
                if(counts != null) {
                    // SparseIntArray.get returns 0 for an absent code, so a new code in an
                    // existing table starts at 1.
                    counts.put(error, counts.get(error) + 1);
                }
                else {
                    counts = new SparseIntArray();
                    counts.put(error, 1);
                    this.mCounts.put(key, counts);
                }
            }
        }
    }

    // Formats the counts as "{code=count, code=count}".
    private String formatCounts(SparseIntArray array) {
        int size = array.size();
        if(size <= 0) {
            return "{}";
        }

        // The capacity of 12 characters per entry is only a sizing hint; the builder grows when a
        // longer entry arrives.
        StringBuilder builder = new StringBuilder(size * 12);
        builder.append('{');
        for(int i = 0; i < size; ++i) {
            if(i > 0) {
                builder.append(", ");
            }

            builder.append(array.keyAt(i));
            builder.append('=');
            builder.append(array.valueAt(i));
        }

        return builder.append('}').toString();
    }
}
