/*
 * Runs on the executor once a record's retry chain gives up, freeing its in-flight slot, possibly
 * starting another send round, and reporting the failure.
 */
package sg.bigo.sdk.blivestat.net.retry;

class FailureTask implements Runnable {
    final CacheSendCallback cacheCallback;

    FailureTask(CacheSendCallback cacheCallback) {
        this.cacheCallback = cacheCallback;
    }

    public void run() {
        HttpStatSender sender = cacheCallback.sender;
        sender.handleSendFail(cacheCallback.dao);
        // failCount resets only on a 200 or 400 reply; from 20 consecutive failures on, no new
        // send round is started here.
        if (sender.failCount < 20) {
            sender.trySendContent(false);
        }
        if (sender.resultCallback != null) {
            sender.resultCallback.onSendFailure(cacheCallback.dao.getDataType(), cacheCallback.dao.getValue(), cacheCallback.dao.getPriority(), null);
        }
    }
}
