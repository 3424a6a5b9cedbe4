/*
 * Follows each HTTP request from start to response or failure and hands finished records to
 * HttpStatCollector. onStart creates a RequestStat and binds it to the calling thread, so the
 * interceptors and the token and retry hooks called later on that thread mark the same record.
 * onResponse or onFailure fill in the outcome, report it at most once, and unbind it. A network
 * change marks every in-flight record invalid, and invalid records are not reported.
 */
package sg.bigo.bigohttp.stat;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;

import okhttp3.HttpUrl;

import sg.bigo.bigohttp.BigoHttpLog;
import sg.bigo.bigohttp.util.NetworkUtils;

/**
 * This class will track the operations of each request, such as Start\ApplyToken\ApplyTokenResponse\Retry\
 * Response\Error
 */

public class HttpStatManager implements ConnectivityListener {

    private String TAG = "HttpStatManager";
    /**
     * Per-thread binding of the request in progress; the hooks below only find a stat when called
     * on the thread that ran onStart.
     */
    private final ThreadLocal<RequestStat> currentStat = new ThreadLocal<>();
    /**
     * In-flight stats keyed by statType, used only to invalidate them on a network change; a
     * second concurrent request to the same path replaces the first entry.
     */
    private final ConcurrentHashMap<String, RequestStat> pendingStats = new ConcurrentHashMap<>();

    private HttpStatManager() {
    }

    private static class InstanceHolder {
        private static HttpStatManager instance = new HttpStatManager();
    }

    public static HttpStatManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Registers the connectivity receiver with this manager as its listener, plus a
     * ForegroundStatTracker whose transitions reach setForeground.
     */
    void install(@NonNull Application application) {
        NetworkReceiver networkReceiver = new NetworkReceiver();
        networkReceiver.register(application);
        networkReceiver.setListener(this);

        new ForegroundStatTracker().register(application);
    }

    private String stripQuery(String url) {
        if (!TextUtils.isEmpty(url)) {
            int idx = url.indexOf('?');
            url = url.substring(0, idx < 0 ? url.length() : idx);

            return url;
        }

        return null;
    }

    private RequestStat createStat(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String statType = stripQuery(url);
        if (TextUtils.isEmpty(statType)) {
            return null;
        }

        RequestStat stat = new RequestStat();
        stat.statType = statType;
        stat.startWallTime = System.currentTimeMillis();
        stat.startElapsed = SystemClock.elapsedRealtime();

        // Binds the new stat to both the map and the current thread, replacing whatever the thread
        // held before.
        pendingStats.put(statType, stat);
        currentStat.set(stat);
        return stat;
    }

    private void clearCurrent() {
        RequestStat current = currentStat.get();
        if (current != null && !TextUtils.isEmpty(current.statType)) {
            // Removes the entry only if the key still maps to this stat, so a newer request with
            // the same path stays tracked.
            pendingStats.remove(current.statType, current);
        }
        currentStat.remove();
    }

    /**
     * ApplyToken
     */
    public void onUpdateToken() {
        RequestStat stat = getCurrentStat();
        // No-op when no request is bound to the calling thread; the same holds for the other mark
        // hooks.
        if (stat != null) {
            BigoHttpLog.info(TAG, "mark->onUpdateToken->statType:" + stat.statType);
            stat.tokenRequested = true;
        }
    }

    /**
     * ApplyTokenResponse
     */
    public void onUpdateTokenResponse() {
        RequestStat stat = getCurrentStat();
        if (stat != null) {
            BigoHttpLog.info(TAG, "mark->onUpdateTokenResponse->statType:" + stat.statType);
            stat.tokenResponded = true;
        }
    }

    /**
     * Retry
     */
    public void onRetry() {
        RequestStat stat = getCurrentStat();
        if (stat != null) {
            BigoHttpLog.info(TAG, "mark->onRetry->statType:" + stat.statType);
            stat.retried = true;
        }
    }

    /**
     * Request start
     */
    void onStart(HttpUrl url) {
        if (url == null) {
            return;
        }

        RequestStat stat = createStat(url.toString());
        if (stat != null) {
            // createStat always returns a fresh, unstarted stat, so this branch runs on each start
            // and resets the clock just after creation.
            if (!stat.started) {
                BigoHttpLog.info(TAG, "mark->onStart->statType:" + stat.statType);
                stat.startElapsed = SystemClock.elapsedRealtime();
                stat.started = true;
                stat.hostName = url.host();
            }
        }
    }

    public RequestStat getCurrentStat() {
        return currentStat.get();
    }

    /**
     * Response received
     */
    void onResponse(int code) {
        RequestStat stat = getCurrentStat();
        if (stat != null) {
            // A request finishing while the device has no connection is marked invalid and so is
            // not reported.
            if (!NetworkUtils.isNetworkConnectedOrConnecting()) {
                stat.markInvalid();
            }

            // Reports only a started, valid stat not reported before; the reported flag guards
            // against sending the same record twice.
            if (stat.started && stat.isValid() && !stat.reported) {
                stat.bodyRead = true;
                stat.statusCode = code;
                // Measured on elapsedRealtime, so wall-clock changes do not affect the duration.
                stat.duration = SystemClock.elapsedRealtime() - stat.startElapsed;

                BigoHttpLog.info(TAG,
                    "mark->onRespone->statType:" + stat.statType
                        + ", statusCode:" + stat.statusCode
                        + ", hostName:" + stat.hostName
                        + ", vaild:" + stat.isValid());

                if (stat.started && stat.isValid() && !stat.reported) {
                    stat.reported = true;
                    HttpStatCollector.getInstance().addStat(stat);
                }
            }
            // Unbinds even when nothing was reported, so a later request on this thread starts
            // clean.
            clearCurrent();
        }
    }

    /**
     * Response exception
     */
    void onFailure(Throwable throwable) {
        RequestStat stat = getCurrentStat();
        if (stat != null) {
            if (!NetworkUtils.isNetworkConnectedOrConnecting()) {
                stat.markInvalid();
            }

            if (stat.started && stat.isValid() && !stat.reported) {
                // bodyRead false routes the stat to HttpStatCollector's no-reply counters, keyed
                // by the code chosen below.
                stat.bodyRead = false;
                if (throwable != null) {
                    try {
                        stat.exceptionName = throwable.getClass().getSimpleName();
                    } catch (Exception e) {
                        throwable.printStackTrace();
                    }
                }

                String exception;
                // Maps the failure to a code: 1001 unknown host, 1002 socket timeout, 1003 SSL,
                // and 1000 for anything else, including a null throwable.
                if (throwable instanceof UnknownHostException) {
                    stat.statusCode = 1001;
                    exception = "UnknownHostException";
                } else if (throwable instanceof SocketTimeoutException) {
                    stat.statusCode = 1002;
                    exception = "SocketTimeoutException";
                } else if (throwable instanceof SSLException) {
                    stat.statusCode = 1003;
                    exception = "SSLException";
                } else {
                    stat.statusCode = 1000;
                    exception = "UnknownException";
                }

                stat.duration = SystemClock.elapsedRealtime() - stat.startElapsed;

                BigoHttpLog.debug(TAG,
                    "mark->onFailure->statType:" + stat.statType
                        + ", exception:" + exception
                        + ", vaild:" + stat.isValid());

                stat.reported = true;
                HttpStatCollector.getInstance().addStat(stat);
            }
            clearCurrent();
        }
    }

    public void setForeground(boolean isForground) {
        HttpStatCollector.getInstance().setForeground(isForground);
    }

    public void setCollectCallback(StatBatchCallback callback) {
        HttpStatCollector.getInstance().setCallback(callback);
    }

    /**
     * Invalidates every in-flight stat on any change, whether connected or not, so requests
     * spanning a network change are not reported.
     */
    @Override
    public void onNetworkChanged(boolean connected) {
        Collection<RequestStat> values = pendingStats.values();
        for (RequestStat stat : values) {
            stat.markInvalid();
        }
    }
}
