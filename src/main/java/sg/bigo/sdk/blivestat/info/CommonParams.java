/*
 * Builds the common parameters attached to a report: a session sequence, a background-process flag
 * and the hdid_v2 value from StatConfig. seqEvents and seqEventsByType decide which event types
 * carry a real sequence number; every other type gets "0".
 */
package sg.bigo.sdk.blivestat.info;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import sg.bigo.sdk.blivestat.ad.StatConfig;
import sg.bigo.sdk.blivestat.device.SessionUtils;
import sg.bigo.sdk.blivestat.state.IntervalConfig;

public class CommonParams {
    private static Set<String> seqEvents = new HashSet();
    /**
     * Extra sequence-tracked event types, keyed by the value of IntervalConfig.getInterval(). The
     * set for 48 is empty, so at that interval only seqEvents count.
     */
    private static SparseArray<Set<String>> seqEventsByType = new SparseArray<>();

    static {
        seqEvents.add("010106001");
        seqEvents.add("050101045");
        seqEvents.add("010101001");
        seqEvents.add("010105002");
        seqEvents.add("050101030");
        seqEvents.add("011701001");
        seqEvents.add("050101019");
        seqEvents.add("0501041");
        seqEvents.add("010103001");
        seqEvents.add("010103099");
        seqEvents.add("010107001");
        seqEventsByType.put(48, new HashSet());
        Set<String> set = new HashSet<>();
        seqEventsByType.put(60, set);
        set.add("0103002");
        set.add("020202002");
    }

    public static Map<String, String> buildParams(int report, @Nullable String eventType, boolean isUpdateSeq) {
        Map<String, String> stringMap = new HashMap<>();
        // With no event type the sequence is always included. isUpdateSeq picks incAndGetEventSeq
        // over getEventSeq, so only updating calls advance the counter for that report.
        if (TextUtils.isEmpty(eventType)) {
            stringMap.put("session_seq", isUpdateSeq ? String.valueOf(SessionUtils.incAndGetEventSeq(report)) : String.valueOf(SessionUtils.getEventSeq(report)));
        } else {
            int interval = IntervalConfig.getInterval();
            // Example: at interval 60, a type found only in that interval's set still gets a
            // sequence, while at interval 48 the same type gets "0".
            stringMap.put("session_seq", (seqEvents.contains(eventType) || (seqEventsByType.get(interval) != null && seqEventsByType.get(interval).contains(eventType))) ? isUpdateSeq ? String.valueOf(SessionUtils.incAndGetEventSeq(report)) : String.valueOf(SessionUtils.getEventSeq(report)) : "0");
        }
        // Set to 1 when running outside the main process, else 0.
        stringMap.put("__bg__", String.valueOf(!StatConfig.isMainProcess() ? 1 : 0));
        stringMap.put("hdid_v2", StatConfig.getConfig().getAppInfo().getHdidV2());
        return stringMap;
    }
}
