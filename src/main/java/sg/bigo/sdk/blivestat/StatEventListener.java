/*
 * Receives notices about reported, detailed and batched stat events. Each notice carries
 * action/count lists of Pair<String, Long> and, for the first two kinds, details of the first
 * entry and the highest priority.
 */
package sg.bigo.sdk.blivestat;

import android.util.Pair;

import java.util.List;

public interface StatEventListener {
    void onEventReported(int type, List<Pair<String, Long>> actionCountList, int criticalCount, String firstUrl, long firstStartTime, int firstStatIndex, String firstParams, int maxPriority);

    void onEventDetailed(int type, List<Pair<String, Long>> batchList, int criticalCount, String firstUrl, long firstStartTime, int firstStatIndex, String firstParams, int maxPriority);

    void onEventBatch(int count, List<Pair<String, Long>> actionCountList);
}
