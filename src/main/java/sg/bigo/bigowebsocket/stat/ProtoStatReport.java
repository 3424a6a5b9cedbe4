/*
 * Holds one exported batch of per-uri latency stats plus a network type. toMap turns it into a
 * string map whose protoData entry is the Gson JSON of the ProtoStat list, one object per uri with
 * its count and average fields.
 */
package sg.bigo.bigowebsocket.stat;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProtoStatReport {
    public byte netType;
    public List<ProtoStat> protoStats = new ArrayList<>();

    /**
     * One uri's results: countTotal counts every recorded outcome, and each bucket A to D holds a
     * sample count and an integer-average latency in ms.
     */
    public static class ProtoStat {
        public int uri;
        public byte countTotal;
        public byte countDistA;
        public byte countDistB;
        public byte countDistC;
        public byte countDistD;

        public short avgTimeDistA;
        public short avgTimeDistB;
        public short avgTimeDistC;
        public short avgTimeDistD;

        public ProtoStat(int uri) {
            this.uri = uri;
        }

        /**
         * Prints the counts and the average times as four values each, in A to D order.
         */
        @Override
        public String toString() {
            return "uri:" + uri +
                    ",reqCnt:" + countTotal +
                    ",resCntDist:(" + countDistA + "|" + countDistB + "|" + countDistC + "|" + countDistD + ")" +
                    ",timeDist:(" + avgTimeDistA + "|" + avgTimeDistB + "|" + avgTimeDistC + "|" + avgTimeDistD + ")";
        }
    }

    private Gson gson = new Gson();

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("------ ProtoStatReport ------");
        sb.append("\nnetType:").append(netType);
        sb.append("\n-- proto list --");
        for (ProtoStat line : protoStats) {
            sb.append(" -> ").append(line);
        }
        return sb.toString();
    }

    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();

        map.put("netType", String.valueOf(netType));
        map.put("protoData", gson.toJson(protoStats));

        return map;
    }

    /**
     * True for a null or empty list; ReportManager's periodic task skips such reports.
     */
    public boolean isEmpty() {
        return protoStats == null || protoStats.size() <= 0;
    }
}
