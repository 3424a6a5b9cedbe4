/*
 * Aggregates finished request stats into HttpStatUnit buckets and delivers them in batches through
 * a StatBatchCallback. addStat copies each stat and posts its aggregation through MainHandler,
 * where it is folded into the unit for its key in pendingUnits. A batch is flushed three minutes
 * after its first stat, at once when five keys exist or one unit reaches 127 requests, or right
 * away when the app moves to background.
 */
package sg.bigo.bigohttp.stat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import sg.bigo.bigohttp.BigoHttpLog;
import sg.bigo.bigohttp.util.NetworkUtils;

/**
 * HttpStatCollector will collect RequestStats and identify them by HttpStatUnit instances,
 * After statistics collected, they will be processed.
 * Finally, these HttpStatUnit instances will be dispatched by StatBatchCallback
 */
public class HttpStatCollector {

    /**
     * Set by setForeground from the app lifecycle; addStat drops stats when this and ready are
     * both false.
     */
    private boolean foreground;
    private StatBatchCallback callback;
    private boolean ready;
    private Runnable flushTask;
    /**
     * True while flushTask is posted but has not run; stops addStat from posting it twice and
     * signals that it must be cancelled before a direct flush.
     */
    private boolean flushScheduled;

    private HttpStatCollector() {
        this.flushScheduled = false;
        this.flushTask = new Runnable() {
            @Override
            public void run() {
                flush();
            }
        };
    }

    public static HttpStatCollector getInstance() {
        return InstanceHolder.instance;
    }

    public void setCallback(StatBatchCallback callback) {
        this.callback = callback;
    }

    private static class InstanceHolder {
        private static HttpStatCollector instance = new HttpStatCollector();
    }

    private ConcurrentHashMap<String, HttpStatUnit> pendingUnits = new ConcurrentHashMap();

    public void addStat(final RequestStat requestStat) {
        if (!this.ready && !this.foreground) {
            BigoHttpLog.info("HttpStatCollector", "addStat return for mForegound is false.");
        } else {
            // Copied before posting so later changes made by the request thread do not alter what
            // gets aggregated.
            final RequestStat stat = requestStat.clone();
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    int netType = NetworkUtils.getNetworkType();
                    String key = stat.getStatType();
                    final int serverIp = stat.serverIp;
                    final int clientIp = stat.clientIp;
                    final int strategy = stat.strategy;
                    final int channel = stat.channel;
                    final boolean preConnect = stat.preConnect;
                    // Builds the bucket key with IPs masked to unsigned 32-bit values, so stat
                    // type "a", network 1, client IP -1 and zero elsewhere give
                    // "a_1_4294967295_0_0_0_0".
                    key += "_" + netType + "_" + ((long)clientIp & 4294967295L) + "_" + ((long)serverIp & 4294967295L) + "_" + strategy + "_" + channel + "_" + (preConnect ? 1 : 0);
                    HttpStatUnit statUnit = HttpStatCollector.this.pendingUnits.get(key);
                    // The first stat for a key creates the unit and copies the grouping attributes
                    // into it; later stats only update its counters.
                    if (statUnit == null) {
                        statUnit = new HttpStatUnit();
                        statUnit.uri = stat.getStatType();
                        statUnit.preConnect = (byte)(preConnect ? 1 : 0);
                        statUnit.net = (byte)netType;
                        statUnit.c_ip = clientIp;
                        statUnit.s_ip = serverIp;
                        statUnit.strategy = strategy;
                        statUnit.channel = channel;
                        HttpStatCollector.this.pendingUnits.put(key, statUnit);
                    }

                    ++statUnit.c_total;
                    if (!stat.bodyRead) {
                        ++statUnit.c_total_noreply;
                    } else {
                        // Only responses whose body was read get a latency sample, in one of four
                        // lists bounded by 200, 500 and 2000 ms, so 350 ms lands in mTotalB.
                        if (stat.duration <= 200L) {
                            statUnit.mTotalA.add(Integer.valueOf((int)stat.duration));
                        } else if (stat.duration <= 500L) {
                            statUnit.mTotalB.add(Integer.valueOf((int)stat.duration));
                        } else if (stat.duration <= 2000L) {
                            statUnit.mTotalC.add(Integer.valueOf((int)stat.duration));
                        } else {
                            statUnit.mTotalD.add(Integer.valueOf((int)stat.duration));
                        }
                    }

                    // Nested counters: token requests, those answered, and of those the ones that
                    // also ended with a read body and status 200.
                    if (stat.tokenRequested) {
                        ++statUnit.c_total_req_token;
                        if (stat.tokenResponded) {
                            ++statUnit.c_total_req_token_suc;
                            if (stat.bodyRead && stat.statusCode == 200) {
                                ++statUnit.c_reply_200_req_token;
                            }
                        }
                    }

                    if (stat.retried) {
                        ++statUnit.c_total_retry;
                        if (stat.bodyRead) {
                            ++statUnit.c_total_retry_suc;
                        }
                    }

                    // 1001, 1002, 1003 and 1000 are the codes onFailure sets for
                    // UnknownHostException, SocketTimeoutException, SSLException and any other
                    // throwable; exception names are kept only for 1200 and 1000.
                    if (!stat.bodyRead) {
                        if (stat.statusCode == 1200) {
                            ++statUnit.c_noreply_readbody_err;
                            if (!TextUtils.isEmpty(stat.exceptionName)) {
                                statUnit.addNoReplyOtherCode(stat.exceptionName);
                            }
                        } else if (stat.statusCode == 1001) {
                            ++statUnit.c_noreply_dns_err;
                        } else if (stat.statusCode == 1002) {
                            ++statUnit.c_noreply_connect_err;
                        } else if (stat.statusCode == 1003) {
                            ++statUnit.c_noreply_ssl_err;
                        } else if (stat.statusCode != 1100 && stat.statusCode != 1101 && stat.statusCode != 1102 && stat.statusCode != 1103) {
                            if (stat.statusCode == 1000) {
                                ++statUnit.c_noreply_other_err;
                                if (!TextUtils.isEmpty(stat.exceptionName)) {
                                    statUnit.addNoReplyOtherCode(stat.exceptionName);
                                }
                            }
                        } else {
                            ++statUnit.c_noreply_token_err;
                        }
                    } else if (stat.statusCode == 200) {
                        ++statUnit.c_reply_200;
                    } else {
                        statUnit.addNot200ReplyCode(stat.statusCode);
                    }

                    statUnit.addHostName(stat.hostName);
                    // Thresholds are checked after the stat is counted: the fifth distinct key, or
                    // a unit's 127th request, flushes at once; otherwise a three-minute flush is
                    // posted unless one is already pending.
                    if (HttpStatCollector.this.pendingUnits.size() < 5 && statUnit.c_total < 127) {
                        if (!HttpStatCollector.this.flushScheduled) {
                            HttpStatCollector.this.flushScheduled = true;
                            MainHandler.get().postDelayed(HttpStatCollector.this.flushTask, TimeUnit.MINUTES.toMillis(3L));
                        }
                    } else {
                        if (HttpStatCollector.this.flushScheduled) {
                            MainHandler.get().removeCallbacks(HttpStatCollector.this.flushTask);
                        }

                        HttpStatCollector.this.flush();
                    }

                }
            });
        }
    }

    public void setForeground(boolean isForground) {
        this.foreground = isForground;
        // Going to background with data pending replaces any delayed flush with an immediate post;
        // flushScheduled stays true until it runs, so addStat does not post another.
        if (!this.foreground && this.pendingUnits.size() > 0) {
            if (this.flushScheduled) {
                MainHandler.get().removeCallbacks(this.flushTask);
            }

            MainHandler.get().post(this.flushTask);
            this.flushScheduled = true;
        }

    }

    private void flush() {
        // Cleared first so stats added after this flush can schedule a new one.
        this.flushScheduled = false;
        if (this.pendingUnits.size() > 0) {
            for (String key : pendingUnits.keySet()) {
                pendingUnits.get(key).calculate();
            }

            StatBatchCallback cb = callback;
            if (cb != null) {
                // Passes a fresh list, so clearing pendingUnits below does not empty what the
                // callback received.
                cb.onBatchReady(new ArrayList<>(pendingUnits.values()));
            }

            // Clears even when no callback is set, so those units are discarded.
            pendingUnits.clear();
        }

    }
}
