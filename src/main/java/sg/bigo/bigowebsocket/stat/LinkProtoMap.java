/*
 * Measures request-to-response latency per protocol uri. onRequest stores the uri and the send
 * time under the request id, and whichever of onResponseTimed, onTimeout or discardRequest comes
 * first removes that entry. Responses within the timeout become duration samples in a per-uri
 * ProtoSample, late responses and timeouts only raise its count, and discarded requests leave no
 * trace. exportReport turns each ProtoSample into a ProtoStat with four latency buckets. The class
 * has no locking of its own; ProtoStatCollector calls it only while holding its own lock.
 */
package sg.bigo.bigowebsocket.stat;

import android.os.SystemClock;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;

import sg.bigo.bigowebsocket.utils.Logger;

public class LinkProtoMap {
    /**
     * Maps a request id to its uri and its uptimeMillis at send, cut to int; an id reused before
     * it completes overwrites the earlier entry.
     */
    private SparseArray<Pair<Integer, Integer>> pendingRequests = new SparseArray<>();
    private SparseArray<ProtoSample> protoSamples = new SparseArray<>();
    /**
     * Per-request timeout in ms; onRequest always stores defaultTimeoutMs here.
     */
    private SparseIntArray timeouts = new SparseIntArray();
    private int defaultTimeoutMs = 10000; // 10000ms

    public void onTimeout(int requestId) {
        Pair<Integer, Integer> pendingRequest = pendingRequests.get(requestId);
        // Counts the request without a duration, so it adds to countTotal but to no time bucket.
        timeouts.delete(requestId);
        if (pendingRequest != null) {
            // 第一次收到响应为准
            pendingRequests.remove(requestId);
            ProtoSample sample = protoSamples.get(pendingRequest.first);
            if (null == sample) {
                sample = new ProtoSample();
                protoSamples.put(pendingRequest.first, sample);
            }
            sample.incrementCount();
        }
    }

    public boolean isEmpty() {
        return protoSamples.size() == 0;
    }

    public void onRequest(int uri, int rid) {
        pendingRequests.put(rid, new Pair<>(uri, (int) SystemClock.uptimeMillis()));
        timeouts.put(rid, defaultTimeoutMs);
    }

    /**
     * Returns the request's uri, or 0 for an unknown id, such as a second response to an id
     * already answered. For example, a request sent at 1,000 and answered at 1,350 gives a 350 ms
     * sample; one answered at 11,500 exceeds 10,000 and only increments the count.
     */
    public int onResponseTimed(int requestId) {
        int uri = 0;
        Pair<Integer, Integer> pendingRequest = pendingRequests.get(requestId);
        if (pendingRequest != null) {
            uri = pendingRequest.first;
            // 第一次收到响应为准
            pendingRequests.remove(requestId);
            int timecostMs = (int) SystemClock.uptimeMillis() - pendingRequest.second;
            ProtoSample sample = protoSamples.get(pendingRequest.first);
            if (null == sample) {
                sample = new ProtoSample();
                protoSamples.put(pendingRequest.first, sample);
            }

            int timeout = timeouts.get(requestId, defaultTimeoutMs);
            timeouts.delete(requestId);

            if (timecostMs > timeout) {
                sample.incrementCount();
            } else {
                sample.addSample(timecostMs);
            }
        }

        return uri;
    }

    /**
     * Forgets a request without counting it; ProtoStatCollector uses this while stats are
     * disabled.
     */
    public void discardRequest(int requestId) {
        Pair<Integer, Integer> pendingRequest = pendingRequests.get(requestId);
        timeouts.delete(requestId);
        if (pendingRequest != null) {
            // 第一次收到响应为准
            pendingRequests.remove(requestId);
        }
    }

    /**
     * Per-uri tally. count includes every recorded outcome, while samples holds only timed
     * responses, so samples.size() never exceeds count.
     */
    static class ProtoSample {
        int count;
        ArrayList<Integer> samples = new ArrayList<>();

        void addSample(int time) {
            // Once count reaches 255, nothing more is recorded.
            if (count >= 255) return;

            // A zero or negative duration adds neither a sample nor a count.
            if (time > 0) {
                ++count;
                samples.add(time);
            }
        }

        void incrementCount() {
            if (count >= 255) return;

            ++count;
        }
    }

    /**
     * Buckets are A (0,200], B (200,500], C (500,2000] and D above 2000 ms. For example, samples
     * of 100, 150 and 300 give A an average of 125 with count 2, and B an average of 300 with
     * count 1. countTotal can exceed the bucket counts, because timed-out requests and responses
     * slower than the timeout add only to the count.
     */
    public ProtoStatReport exportReport() {
        ProtoStatReport report = new ProtoStatReport();
        int reqCount = 0;
        int resCount = 0;
        // reqCount and resCount are summed across all uris and are used only in the log line
        // below.
        for (int index = 0; index < protoSamples.size(); ++index) {
            ProtoSample result = protoSamples.valueAt(index);
            if (result == null) continue;
            reqCount += result.count;
            resCount += result.samples.size();
            int protoId = protoSamples.keyAt(index);
            ProtoStatReport.ProtoStat pro = new ProtoStatReport.ProtoStat(protoId);
            pro.countTotal = (byte) result.count; // 次数最多255

            int sum1 = 0, count1 = 0, sum2 = 0, count2 = 0, sum3 = 0, count3 = 0, sum4 = 0, count4 = 0;

            for (Integer t : result.samples) {
                int time = t;
                if (time > 0 && time <= 200) {
                    sum1 += time;
                    ++count1;
                } else if (time > 200 && time <= 500) {
                    sum2 += time;
                    ++count2;
                } else if (time > 500 && time <= 2000) {
                    sum3 += time;
                    ++count3;
                } else if (time > 2000) {
                    sum4 += time;
                    ++count4;
                }
            }
            // A bucket with no samples keeps both its average and its count at 0.
            if (sum1 > 0 && count1 > 0) {
                pro.avgTimeDistA = (short) (sum1 / count1); // 第一段均值
                pro.countDistA = (byte) count1;
            }
            if (sum2 > 0 && count2 > 0) {
                pro.avgTimeDistB = (short) (sum2 / count2);
                pro.countDistB = (byte) count2;
            }
            if (sum3 > 0 && count3 > 0) {
                pro.avgTimeDistC = (short) (sum3 / count3);
                pro.countDistC = (byte) count3;
            }
            if (sum4 > 0 && count4 > 0) {
                pro.avgTimeDistD = (short) (sum4 / count4);
                pro.countDistD = (byte) count4;
            }
            report.protoStats.add(pro);
        }
        Logger.logError("LinkProtoMap export proto stat, reqCount=" + reqCount + ", resCount=" + resCount);
        return report;
    }
}
