/*
 * Times one connection attempt: start() records the URL, the wall-clock seconds and the
 * elapsedRealtime, and finish() records the error code and the duration.
 * SessionStat.addConnectionStat reads the result through the getters.
 */
package sg.bigo.bigowebsocket.stat;

import android.os.SystemClock;

public class ConnectionStat {

    private int ts; // 时间到当前时间的秒数 1970-01-01 --> Now
    /**
     * Duration in tens of milliseconds, set by finish.
     */
    private long timeCost; // 1/10
    private int errCode;  // 错误码
    private String url;
    private long timeMillies;// 单位为毫秒

    @Override
    public String toString() {
        return "LongLinkConnectionStat{" +
                "ts=" + ts +
                ", timeCost=" + timeCost +
                ", errCode=" + errCode +
                ", url='" + url + '\'' +
                ", timeMillies=" + timeMillies +
                '}';
    }

    public String getUrl() {
        return url;
    }

    public int getTs() {
        return ts;
    }

    public long getTimeCost() {
        return timeCost;
    }

    public void start(String url) {
        ts = (int) (System.currentTimeMillis() / 1000);
        timeMillies = SystemClock.elapsedRealtime();
        this.url = url;
    }

    public void finish(int errCode) {
        this.errCode = errCode;
        // For example, 2,345 ms elapsed stores 234; the value goes through a short cast before it
        // reaches the long field.
        timeCost = (short) (int) ((SystemClock.elapsedRealtime() - timeMillies) / 10);
    }

    public int getErrCode() {
        return errCode;
    }
}
