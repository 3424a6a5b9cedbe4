/*
 * Routes the final HTTP outcome for one cached record back into HttpStatSender; one instance is
 * created per record sent.
 */
package sg.bigo.sdk.blivestat.net.retry;

import sg.bigo.sdk.blivestat.database.StatCacheDao;
import sg.bigo.sdk.blivestat.device.ExecutorHelper;

class CacheSendCallback implements HttpStatSender.SendCallback {
    final HttpStatSender sender;
    final StatCacheDao dao;

    CacheSendCallback(HttpStatSender sender, StatCacheDao dao) {
        this.sender = sender;
        this.dao = dao;
    }

    public void onSuccess() {
        // handleSendSuccess runs later on the executor, so onSendSuccess below may fire before the
        // record leaves the cache.
        sender.postSendContent(dao);
        if (sender.resultCallback != null) {
            sender.resultCallback.onSendSuccess(dao.getKey(), dao.getValue(), dao.getPriority(), dao.getCreateTime());
        }
    }

    public void onFailure() {
        ExecutorHelper.execute(new FailureTask(this));
    }
}
