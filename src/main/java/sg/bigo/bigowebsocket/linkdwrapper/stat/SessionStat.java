/*
 * Records one connection session for reporting. start() stamps the wall-clock seconds, the
 * elapsedRealtime and a network description. Each addConnectionStat appends a StatItem built from
 * a ConnectionStat attempt and makes it the current item, which setProc and finish then update.
 * finish also records the session error code and the total duration measured from startElapsed.
 * toMap flattens the session fields into strings for ReportManager.reportSession.
 */
package sg.bigo.bigowebsocket.linkdwrapper.stat;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.bigo.bigowebsocket.stat.ConnectionStat;
import sg.bigo.bigowebsocket.utils.NetworkUtils;

public class SessionStat {
    /**
     * Defaults that go into every report, since no method here changes sessionId or sessionType.
     */
    private String sessionId = "0";
    private byte sessionType = 3;
    private String netName;
    private int ts;
    /**
     * Set by finish from the elapsed time since start().
     */
    private int timeTotal; // /100
    private long startElapsed;
    private short errCode;

    private List<StatItem> flow = new ArrayList<>();
    /**
     * The item most recently added by addConnectionStat; while it is null, setProc and finish
     * leave the flow untouched.
     */
    private StatItem currentItem;

    private Gson gson = new Gson();

    @Override
    public String toString() {
        return "SessionStat{" +
                "sessionId='" + sessionId + '\'' +
                ", sessionType=" + sessionType +
                ", netName='" + netName + '\'' +
                ", ts=" + ts +
                ", timeTotal=" + timeTotal +
                ", flow=" + flow +
                ", timeMillies=" + startElapsed +
                ", errCode=" + errCode +
                '}';
    }

    /**
     * Values go through String.valueOf, so a netName that was never set comes out as "null".
     */
    public Map<String, String> toMap() {
        HashMap<String, String> data = new HashMap<>();

        data.put("sessionId", String.valueOf(sessionId));
        data.put("sessionType", String.valueOf(sessionType));
        data.put("netName", String.valueOf(netName));
        data.put("ts", String.valueOf(ts));
        data.put("timeTotal", String.valueOf(timeTotal));
        data.put("timeMillies", String.valueOf(startElapsed));
        data.put("errCode", String.valueOf(errCode));
        String flowJson = "";
        try {
            flowJson = gson.toJson("");
        } catch (Exception ignore) {
        }
        data.put("flow", flowJson);

        return data;
    }

    public static class StatItem {
        byte step;
        String host;
        byte dnsCode;
        int ip;
        short port;
        int proxyIp;
        byte exchangeKeyType;
        short errCode;
        /**
         * Defaults to the WEBSOCKET ordinal, 4.
         */
        int httpMode = Faker.WEBSOCKET.ordinal();
        short proc;
        int ts; // 0时间到当前时间的秒数 1970-01-01 --> Now
        short timeCost; // 1/10 单位为十毫秒
        long timeMillies;

        @Override
        public String toString() {
            return "StatItem{" +
                    "step=" + step +
                    ", host='" + host + '\'' +
                    ", dnsCode=" + dnsCode +
                    ", ip=" + ip +
                    ", port=" + port +
                    ", proxyIp=" + proxyIp +
                    ", exchangeKeyType=" + exchangeKeyType +
                    ", errCode=" + errCode +
                    ", proc=" + proc +
                    ", ts=" + ts +
                    ", timeCost=" + timeCost +
                    ", timeMillies=" + timeMillies +
                    '}';
        }
    }

    /**
     * Error code 1 is kept and any other code, including 0, becomes 2. timeCost arrives from
     * ConnectionStat in tens of milliseconds and is narrowed to short.
     */
    public void addConnectionStat(ConnectionStat conn) {
        if (conn == null) return;
        currentItem = new StatItem();
        currentItem.host = conn.getUrl();
        if (conn.getErrCode() == 1) {
            currentItem.errCode = 1;
        } else {
            currentItem.errCode = 2;
        }
        currentItem.timeCost = (short) conn.getTimeCost();
        currentItem.ts = conn.getTs();
        flow.add(currentItem);
    }

    /**
     * Uses the high byte when it is nonzero. For example, 4660 (0x1234) shifts to 18 and is stored
     * as 18, while 200 shifts to 0 and is stored as 200.
     */
    public void setProc(int proc) {
        if (currentItem != null) {
            int shift = proc >> 8; // 除以256
            currentItem.proc = shift > 0 ? (short) shift : (short) proc;
        }
    }

    public enum Faker {
        NONE,
        HTTP,
        TLS,
        FCM,
        WEBSOCKET,
        CHUNKLINK
    }

    /**
     * Must be called before finish, since finish measures timeTotal from startElapsed.
     */
    public void start(Context context) {
        ts = (int) (System.currentTimeMillis() / 1000);
        startElapsed = SystemClock.elapsedRealtime();
        netName = NetworkUtils.describeNetwork(context);
    }

    /**
     * Overwrites the latest item's 1/2 error code with the session's code. For example, 12,345 ms
     * since start() gives a timeTotal of 123.
     */
    public void finish(short errCode) {
        this.errCode = errCode;
        if (currentItem != null) {
            currentItem.errCode = errCode;
        }
        this.timeTotal = (short) ((SystemClock.elapsedRealtime() - startElapsed) / 100);
    }
}
