/*
 * Mutable record of one HTTP request's progress and outcome, filled in by HttpStatManager and the
 * interceptors and aggregated by HttpStatCollector. clone gives the collector a snapshot detached
 * from the live record.
 */
package sg.bigo.bigohttp.stat;

import android.text.TextUtils;

public class RequestStat {
    //start
    public boolean started;

    //finish 数据接收完成
    public boolean bodyRead;

    //retry
    public boolean retried;

    //request token
    public boolean tokenRequested;

    //request token finish
    public boolean tokenResponded;

    /**
     * Set once the stat is handed to the collector; HttpStatManager reports a stat only while this
     * is false.
     */
    public boolean reported;

    /**
     * Set by markInvalid on network changes or when a request finishes offline; invalid stats are
     * not reported.
     */
    public boolean invalid;

    /**
     * Request URL without its query; used as the aggregation type and as the pending-map key.
     */
    public String statType;

    public String exceptionName;

    public int clientIp;

    /**
     * Filled by ServerIpInterceptor with the first address byte in the lowest bits; 0 if reading
     * it fails.
     */
    public int serverIp;

    public long startWallTime;

    /**
     * elapsedRealtime at start, which duration is measured from; startWallTime is only printed and
     * copied here.
     */
    public long startElapsed;

    /**
     * HTTP status on a response, or a code from 1000 to 1003 set by onFailure.
     */
    public int statusCode;

    public long duration;

    public String hostName;

    public int strategy = 0;

    public int channel = 0;

    public boolean preConnect;

    @Override
    public String toString() {
        String s = "";
        s += "#mStatType: " + statType + "\n";
        s += "#mClientIp: " + ((long) clientIp & 0xFFFFFFFFL) + "\n";
        s += "#mServerIp: " + ((long) serverIp & 0xFFFFFFFFL) + "\n";
        s += "#mStatusCode: " + ((long) statusCode & 0xFFFFFFFFL) + "\n";
        s += "#mHostName: " + hostName + "\n";
        s += "#mExceptionClassName: " + exceptionName + "\n";
        s += "#mStartUtcTs: " + startWallTime + "\n";
        s += "#mDuring: " + duration + "\n";
        s += "#mHasStarted: " + started + "\n";
        s += "#mBodyReadFinish: " + bodyRead + "\n";
        s += "#mHasRetry: " + retried + "\n";
        s += "#mHasUpdateToken: " + tokenRequested + "\n";
        s += "#mIsInvalid: " + invalid + "\n";
        return s;
    }

    public String getStatType() {
        return statType;
    }

    public void markInvalid() {
        this.invalid = true;
    }

    public boolean isValid() {
        return !invalid;
    }

    @Override
    public RequestStat clone() {

        RequestStat stat = new RequestStat();

        stat.started = started;
        stat.bodyRead = bodyRead;
        stat.retried = retried;

        stat.tokenRequested = tokenRequested;
        stat.tokenResponded = tokenResponded;

        stat.invalid = invalid;
        stat.reported = reported;

        stat.statType = statType;
        stat.clientIp = clientIp;
        stat.serverIp = serverIp;

        stat.statusCode = statusCode;
        // Null or empty hostName and exceptionName become empty strings in the copy.
        stat.hostName = TextUtils.isEmpty(hostName) ? "" : hostName;

        stat.startWallTime = startWallTime;
        stat.startElapsed = startElapsed;
        stat.duration = duration;

        stat.exceptionName = TextUtils.isEmpty(exceptionName) ? "" : new String(exceptionName);

        stat.channel = channel;
        stat.strategy = strategy;
        stat.preConnect = preConnect;

        return stat;
    }
}
