/*
 * Handles the OkHttp outcome of one attempt to post a stat payload and decides whether to retry.
 * HttpStatSender.sendRequest enqueues each attempt with its own HttpCallback carrying the
 * remaining retry budget. A network error, or a status other than 200 or 400, schedules another
 * attempt through retrySend and RetryTask while the network is flagged up; otherwise the
 * SendCallback learns the final result. The sender's failCount is shared state: every failed
 * attempt raises it and an accepted reply resets it to 0.
 */
package sg.bigo.sdk.blivestat.net.retry;

import android.os.SystemClock;
import android.util.Pair;

import java.io.IOException;
import java.net.ConnectException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.sdk.blivestat.device.ExecutorHelper;
import sg.bigo.sdk.blivestat.log.LogRouter;
import sg.bigo.sdk.blivestat.log.WarnSwitch;

/**
 * http callback methods, trigger retry when it is allowed and data connection is available
 */
class HttpCallback implements Callback {
    final int length;
    final List<Pair<String, Long>> causes;
    /**
     * Starts at 3 from sendContent and each retry passes one less; a failure seen with -1 ends the
     * chain.
     */
    final int retriesLeft;
    final Request request;
    final HttpStatSender.SendCallback callback;
    /**
     * Taken from elapsedRealtime at enqueue, so reported durations cover only this attempt.
     */
    final long time;
    final int id;
    final HttpStatSender sender;

    HttpCallback(HttpStatSender sender, final int length, final List<Pair<String, Long>> causes, final int retriesLeft, final Request request,
                 final HttpStatSender.SendCallback callback, final long now, final int id) {
        this.sender = sender;
        this.length = length;
        this.causes = causes;
        this.retriesLeft = retriesLeft;
        this.request = request;
        this.callback = callback;
        this.time = now;
        this.id = id;
    }

    /**
     * Trace from a first failure with 3 left: resend at once with 2, then after 3 s with 1, then
     * after 5 s with 0, then after 5 s with -1, so five attempts in all. Every resend passes
     * through switchScheme, so all retries go out over https.
     */
    private void retrySend(final int retries, final Request request, final HttpStatSender.SendCallback callback, boolean useBackupIp) {
        final Request request1;
        request1 = sender.switchScheme(request);
        if (retries == 3) {
            sender.sendRequest(retries -1, length, request1, causes, callback);
            return;
        }
        if (retries < 0) {
            return;
        }

        // if not the first time, just a delayed sending
        long delay = 0;
        if (retries == 2) {
            delay = sender.SHORT_RETRY_DELAY;
        } else {
            delay = sender.LONG_RETRY_DELAY;
        }

        Request request2 = request1;
        ExecutorHelper.schedule(new RetryTask(this, retries,
                request2, callback), delay);

    }


    @Override
    public void onFailure(Call call, IOException e) {
        // connect errors or too many failures mean the backup IP should be used
        boolean useBackupIp = ((e instanceof ConnectException) || sender.failCount > 100);
        // Some exception occurs between client and server
        LogRouter.info("BLiveStatisSDK", "report http event Failed:" + e + ",retry time:" + retriesLeft
                + ",url:" + request.url() + " failed count: " + sender.failCount + " use backup IP: " + useBackupIp);
        // When the network is flagged down, the chain ends at once and the remaining retries are
        // not used.
        if (sender.networkAvailable && retriesLeft >= 0) {
            retrySend(retriesLeft, request, callback, useBackupIp);
        } else if (callback != null) {
            callback.onFailure();
        }
        sender.failCount ++;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        WarnSwitch.warn("BLiveStatisSDK", "report http common event res:" + response);
        int code = response.code();
        String url = response.request().url().toString();
        final String message = response.message();
        // The body is never read, so the response is closed early; the status, url and message
        // were copied above.
        response.close();
        long duration = SystemClock.elapsedRealtime() - this.time;
        // A 400 counts as delivered, not retried, so the record is deleted from the cache just
        // like after a 200.
        if(response.code() != 200 && response.code() != 400){
            LogRouter.debug("BLiveStatisSDK", "report http event Response:code=" + response.code() + ",url="+request.url());
            if(sender.networkAvailable && retriesLeft >= 0){
                retrySend(retriesLeft, request, callback, false);
            } else {
                if (callback != null) {
                    callback.onFailure();
                }
                // The detailed listener event fires only when the chain gives up, not for each
                // failed attempt.
                if (sender.statListener != null) {
                    sender.statListener.onEventDetailed(id, causes, code, message, duration, length, url, sender.failCount);
                }
            }
            sender.failCount ++;
        }else{
            if(callback != null){
                callback.onSuccess();
            }
            if (sender.statListener != null) {
                sender.statListener.onEventReported(id, causes, code, message, duration, length, url, sender.failCount);
            }
            if (response.code() == 400) {
                LogRouter.info("BLiveStatisSDK", "HTTP Response Code = 400");
            }
            sender.failCount = 0;
        }
    }
}
