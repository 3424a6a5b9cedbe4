/*
 * Takes online and offline push responses and turns each item into a PushRecord. It deduplicates
 * records against PushMessageStore, stores the new ones, routes them to display or signed-message
 * handling, and reports acks through the ResultCallback listener. Online pushes carry one item and
 * are acked singly through ackOnlinePushMessage. Offline pages are acked in batches of at most ten
 * through ackPushMessages, and a page of ten or more raw items posts AckTask to request the next
 * page. scheduleAll arms a delayed re-ack of stored unacked records plus a first-page request, and
 * cancelAll removes both pending runnables.
 */
package sg.bigo.sdk.push.callback;

import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import sg.bigo.sdk.push.PushChannelConfig;
import sg.bigo.sdk.push.PushHelper;
import sg.bigo.sdk.push.PushPayload;
import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.PushUtils;
import sg.bigo.sdk.push.UidWrapper;
import sg.bigo.sdk.push.message.PackageInfo2;
import sg.bigo.sdk.push.message.PushDataItem;
import sg.bigo.sdk.push.message.PushResponseData;
import sg.bigo.sdk.push.message.ResultCallback;
import sg.bigo.sdk.push.msg.PushMessageStore;
import sg.bigo.sdk.push.msg.model.PushRecord;
import sg.bigo.sdk.push.msg.model.SignMessage;
import sg.bigo.sdk.push.token.TokenFacade;
import sg.bigo.sdk.push.util.ThreadPool;

public class PushDispatcher extends PushDownstreamManager.MessageHandler {

    private static final String TAG = "bigo-push";

    /**
     * One reusable runnable for page requests. Each post is preceded by removeCallbacks, so at
     * most one page request waits on the worker handler, and ackValue carries the page number to
     * request.
     */
    private final AckTask ackTask = new AckTask();

    /**
     * Re-acks records that were stored but never marked acked; posted by schedulePull.
     */
    private Runnable pullTask = new Runnable() {
        @Override
        public void run() {
            pullOfflineMessages();
        }
    };

    @NonNull
    private ResultCallback listener = new ResultCallback() {
        @Override
        public void ackOnlinePushMessage(PackageInfo2 callback) {
        }

        @Override
        public void ackPushMessages(Set<PackageInfo2> callbackSet) {

        }

        @Override
        public void pullOfflineMessage(int type) {

        }
    };

    private void cancelAck() {
        Handler workHandler = PushUtils.getWorkerHandler();
        if (workHandler != null) {
            workHandler.removeCallbacks(ackTask);
        }
    }

    /**
     * Removing before posting restarts the 30-second delay, so repeated scheduleAll calls postpone
     * a single run instead of queueing several.
     */
    private void schedulePull() {
        Handler mainHandler = PushUtils.getMainHandler();
        if (mainHandler != null) {
            mainHandler.removeCallbacks(pullTask);
            mainHandler.postDelayed(pullTask, TimeUnit.SECONDS.toMillis(30));
        }
    }

    private void cancelPull() {
        Handler mainHandler = PushUtils.getMainHandler();
        if (mainHandler != null) {
            mainHandler.removeCallbacks(pullTask);
        }
    }

    /**
     * Resets ackValue to 1, so after 2 seconds the listener is asked for the first offline page,
     * replacing any queued next-page request.
     */
    private void scheduleAck() {
        Handler workHandler = PushUtils.getWorkerHandler();
        if (workHandler != null) {
            workHandler.removeCallbacks(ackTask);
            ackTask.setAckValue(1);
            workHandler.postDelayed(ackTask, TimeUnit.SECONDS.toMillis(2));
        }
    }

    private class AckTask implements Runnable {

        private int ackValue;

        @Override
        public void run() {
            // Asks the listener for offline page number ackValue, for example 1 from scheduleAck
            // or pageNum + 1 from a full page.
            listener.pullOfflineMessage(ackValue);
        }

        private void setAckValue(int ackValue) {
            this.ackValue = ackValue;
        }
    }

    @WorkerThread
    private void pullOfflineMessages() {
        // A null query result is passed on as null, which ackMessages treats the same as an empty
        // set and returns without acking.
        UidWrapper uid = PushUtils.getCurrentUid();
        List<PushRecord> records = PushMessageStore.queryUnAckPushMsgs(PushSdk.getAppContext(), uid);
        ackMessages(uid, records == null ? null : new LinkedHashSet<>(records));
    }

    void cancelAll() {
        cancelPull();
        cancelAck();
    }

    /**
     * 设置listener
     */
    void setListener(@NonNull ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * 处理在线推送
     */
    void handleOnlinePush(final boolean success, @NonNull final PushResponseData response) {
        // The uid is read once at call time and captured by the deferred runnable, so storage,
        // reports and acks all use the same uid.
        final UidWrapper uid = PushUtils.getCurrentUid();
        if (success) {
            // start is taken before the work is handed to runEnsured, so delayed measures the wait
            // between receipt and the runnable starting.
            final long start = SystemClock.elapsedRealtime();
            PushHelper.runEnsured(PushSdk.getAppContext(), PushUtils.getMainHandler(), new Runnable() {
                @Override
                public void run() {
                    if (response.content == null) {
                        PushSdk.logError(TAG, "handleCommonOnlinePushNotify notify.content is null.");
                        PushHelper.reportSimple(6, uid, response.pushType, response.signType);
                        return;
                    }
                    long delayed = Math.abs(SystemClock.elapsedRealtime() - start);
                    PushRecord record;
                    // Epoch seconds used as both send and receive time for online records, whereas
                    // offline records take their send time from the server item.
                    int time = (int) (System.currentTimeMillis() / 1000);
                    SignMessage signMessage = null;
                    // signType 0 is a plain text payload kept as the record content. signType 1 is
                    // a signed binary message whose type and msgId become the record's subType and
                    // seq. Any other value is reported and dropped without an ack.
                    if (response.signType == 0) {
                        String content = new String(response.content);
                        PushPayload payload = PushPayload.parse(content);
                        if (payload == null) {
                            PushSdk.logError(TAG, "handleCommonOnlinePushNotify error, payload is null.");
                            return;
                        }
                        record = new PushRecord(response.pushType, 0, payload.pushId, payload.getSeqId(), time, time, content);
                    } else if (response.signType == 1) {
                        signMessage = SignMessage.unmarshall(response.content);
                        if (signMessage == null) {
                            PushSdk.logError(TAG, "handleCommonOnlinePushNotify error, signMessage is null.");
                            return;
                        }
                        record = new PushRecord(response.pushType, 1, signMessage.type, signMessage.msgId, time, time);
                    } else {
                        PushSdk.logError(TAG, "handleCommonOnlinePushNotify error, unknown sign type:" + response.signType);
                        PushHelper.reportSimple(9, uid, response.pushType, response.signType);
                        return;
                    }
                    // 在线推送数据解析成功，报送统计
                    PushHelper.reportPushDelayed(100, uid, record, delayed);
                    LinkedHashSet<PushRecord> checkRecords = new LinkedHashSet<>();
                    checkRecords.add(record);
                    // The store returns which of the given records already exist; the loop picks
                    // the stored copy equal to the new record, if any.
                    Set<PushRecord> recordSet = PushMessageStore.queryExistMsgs(PushSdk.getAppContext(), uid, checkRecords);
                    PushRecord existRecord = null;
                    for (PushRecord existMsg : recordSet) {
                        if (existMsg.equals(record)) {
                            existRecord = existMsg;
                            break;
                        }
                    }
                    // A duplicate is acked again through the batch path and is neither shown nor
                    // passed to handleSign.
                    if (existRecord != null) {
                        // seqId已经存在，需要返回
                        LinkedHashSet<PushRecord> recordSet2 = new LinkedHashSet<>();
                        recordSet2.add(existRecord);
                        ackMessages(uid, recordSet2);
                        PushSdk.logInfo(TAG, "handleCommonOnlinePushNotify seqId exist, return. seqId=" + existRecord.seq);
                        return;
                    }
                    // 插入DB
                    boolean insert = PushMessageStore.insertPushMsg(PushSdk.getAppContext(), uid, record);
                    // On a successful insert, plain payloads go to handleRecord and signed ones to
                    // handleSign, then the single ack carries taskId and approval. If the insert
                    // fails, a signed message is still handled and acked, while a plain payload is
                    // neither shown nor acked.
                    if (insert) {
                        if (response.signType == 0) {
                            handleRecord(record);
                        } else {
                            // 插入db成功，说明没有重复消息,打桩上报
                            PushHelper.reportPush(109, uid, record);
                            handleSign(100, signMessage);
                        }
                        ackMessage(uid, record, response.taskId, response.approval);
                    } else {
                        PushSdk.logError(TAG, "handleCommonOnlinePushNotify insertPushMsg error. ");
                        if (response.signType == 1) {
                            handleSign(100, signMessage);
                            ackMessage(uid, record, response.taskId, response.approval);
                        }
                    }
                }
            }, "sg.bigo.sdk.push.wakeLock:online");
        } else {
            // 在线推送超时，报送统计
            PushHelper.reportSimple(6, uid, 100, -1);
        }
    }

    /**
     * 处理离线推送
     */
    void handleOfflinePush(final boolean success, final List<PushDataItem> items, final int pageNum) {
        // Handles one page of offline items. On the paths that reach the page-size check, the run
        // ends either by posting a request for the next page or by emitting a finished
        // FinishMessage. A page with nothing to display also emits an unfinished FinishMessage
        // first.
        final UidWrapper uid = PushUtils.getCurrentUid();
        if (success) {
            final long start = SystemClock.elapsedRealtime();
            PushHelper.runEnsured(PushSdk.getAppContext(), PushUtils.getMainHandler(), new Runnable() {
                @Override
                public void run() {
                    List<PushDataItem> itemList = items;
                    // A null or empty page ends the offline pull as finished, with nothing to ack.
                    if (itemList == null || itemList.isEmpty()) {
                        PushSdk.logInfo(TAG, "handleOfflinePush, response.pushNotify is empty.");
                        notifyOfflineResult(true);
                        return;
                    }
                    long delayed = Math.abs(SystemClock.elapsedRealtime() - start);
                    LinkedHashSet<PushRecord> recordSet = new LinkedHashSet<>();
                    // Signed messages are kept by msgId, which is also their record's seq. The
                    // insert loop below tells signed records from plain ones by looking up
                    // record.seq here.
                    Map<Long, SignMessage> map = new HashMap<>();
                    for (PushDataItem pushNotify : itemList) {
                        PushRecord record;
                        // Receive time is taken per item, while send time comes from the item's
                        // own time field.
                        long receiveTime = System.currentTimeMillis() / 1000;
                        if (pushNotify.signType == 0) {
                            if (pushNotify.content == null) {
                                PushSdk.logError(TAG, "handleOfflinePush error, pushNotify.content is null, continue.");
                                continue;
                            }
                            String content = new String(pushNotify.content);
                            PushPayload payload = PushPayload.parse(content);
                            if (payload == null) {
                                PushSdk.logError(TAG, "handleOfflinePush error, payload is null, continue.");
                                continue;
                            }
                            // Offline records use pushType 101, which also tags reports and the
                            // delivered events.
                            record = new PushRecord(101, 0, payload.pushId, payload.getSeqId(), pushNotify.time, (int) receiveTime, content);
                        } else if (pushNotify.signType == 1) {
                            SignMessage signMessage = SignMessage.unmarshall(pushNotify.content);
                            if (signMessage == null) {
                                PushSdk.logError(TAG, "handleOfflinePush error, signMessage is null, continue.");
                                continue;
                            }
                            record = new PushRecord(101, 1, signMessage.type, signMessage.msgId, pushNotify.time, (int) receiveTime);
                            map.put(signMessage.msgId, signMessage);
                        } else {
                            PushSdk.logError(TAG, "handleOfflinePush error, unknown sign type:" + pushNotify.signType + ", continue.");
                            PushHelper.reportSimple(9, uid, 101, pushNotify.signType);
                            continue;
                        }
                        // 一条离线推送数据解析成功，报送统计
                        PushHelper.reportPushDelayed(100, uid, record, delayed);
                        recordSet.add(record);
                    }
                    // Every item failed to parse, so nothing is acked and the pull is reported as
                    // finished.
                    if (recordSet.isEmpty()) {
                        PushSdk.logError(TAG, "handleOfflinePush error, messages is empty.");
                        notifyOfflineResult(true);
                        return;
                    }
                    // Records that are already stored start the ack set: they are acked again but
                    // never shown or handled.
                    Set<PushRecord> existRecords = PushMessageStore.queryExistMsgs(PushSdk.getAppContext(), uid, recordSet);
                    // 需要ACK的消息
                    LinkedHashSet<PushRecord> repliedSet = new LinkedHashSet<>(existRecords);
                    // 不存在的消息
                    Set<PushRecord> newMsg = new LinkedHashSet<>();
                    // 找到当前不存在的消息列表
                    for (PushRecord record : recordSet) {
                        if (existRecords.contains(record)) {
                            PushSdk.logInfo(TAG, "handleOfflinePush, type=" + record.type + ", subType=" + record.subType + " seqId=" + record.seq + " is exist, continue.");
                            continue;
                        }
                        newMsg.add(record);
                    }
                    // Only plain payloads that were newly inserted are displayed; signed messages
                    // go to handleSign instead.
                    List<PushRecord> showParams = new ArrayList<>();
                    if (newMsg.size() > 0) {
                        for (PushRecord record : newMsg) {
                            // A failed insert of a signed message is still handled and acked,
                            // while a failed plain record is skipped: it is neither shown nor
                            // acked.
                            boolean insertResult = PushMessageStore.insertPushMsg(PushSdk.getAppContext(), uid, record);
                            if (insertResult) {
                                // 只记录插入DB成功的消息
                                SignMessage signMessage = map.get(record.seq);
                                if (signMessage != null) {
                                    // 插入db成功，说明没有重复消息,打桩上报
                                    PushHelper.reportPush(109, uid, record);
                                    handleSign(101, signMessage);
                                } else {
                                    showParams.add(record);
                                }
                                repliedSet.add(record);
                            } else {
                                PushSdk.logError(TAG, "handleOfflinePush insertPushMsgs error. msg=" + record);
                                SignMessage signMessage = map.get(record.seq);
                                if (signMessage != null) {
                                    handleSign(101, signMessage);
                                    repliedSet.add(record);
                                }
                            }
                        }
                    }
                    // 弹通知
                    if (!showParams.isEmpty()) {
                        // Plain records that were just inserted go out as one notification. If
                        // there are none, an unfinished FinishMessage tells callbacks this page
                        // showed nothing.
                        showOfflineNotification(uid, showParams, pageNum);
                    } else {
                        // 没有需要展示的消息
                        notifyOfflineResult(false);
                    }
                    // 请求服务器ACK
                    if (!repliedSet.isEmpty()) {
                        ackMessages(uid, repliedSet);
                    }
                    // 拉取下一页
                    if (items.size() >= 10) {
                        // The check counts raw items before parsing and dedup, so a page of ten or
                        // more is treated as possibly followed by another. AckTask is posted at
                        // once with pageNum + 1, so page 2 returning 10 items requests page 3, and
                        // a shorter page ends the pull as finished.
                        Handler workHandler = PushUtils.getWorkerHandler();
                        if (workHandler != null) {
                            workHandler.removeCallbacks(ackTask);
                            ackTask.setAckValue(pageNum + 1);
                            workHandler.post(ackTask);
                        }
                    } else {
                        notifyOfflineResult(true);
                    }
                }
            }, "sg.bigo.sdk.push.wakeLock:offline");
        } else {
            // A failed response is reported under pushType 101 and ends the pull as finished,
            // without retry here.
            PushHelper.reportSimple(6, uid, 101, -1);
            notifyOfflineResult(true);
        }
    }

    /**
     * 调度操作
     */
    void scheduleAll() {
        // Each step uses its own handler: the re-ack runs after 30 s on the main handler and the
        // page-1 request after 2 s on the worker handler. Calling again restarts both delays.
        schedulePull();
        scheduleAck();
    }

    /**
     * 显示离线push消息
     */
    @WorkerThread
    private void showOfflineNotification(UidWrapper uid, List<PushRecord> pushRecords, int pageNum) {
        if (pushRecords != null && !pushRecords.isEmpty()) {
            // With token select type 2 and PushChannelConfig.isPushEnabled false, each record is
            // reported with code 112 and no event reaches the registry. No FinishMessage is sent
            // for this page either.
            if (TokenFacade.getInstance().getSelectType() == 2 && !PushChannelConfig.isPushEnabled()) {
                PushSdk.logInfo(TAG, "use mi push, do not show offline notification message");
                for (PushRecord record : pushRecords) {
                    // 未弹错误上报
                    PushHelper.reportPush(112, uid, record);
                }
                return;
            }
            // All records of the page travel in one MessageCollection, dispatched synchronously as
            // foreground and already displayed.
            MessageCollection msg = buildPushNotify(101, pageNum, pushRecords);
            PushSdk.getInstance().getMessageRegistry().onMessage(msg, true, true);
        } else {
            PushSdk.logInfo(TAG, "send offline push, error, messages is empty.");
        }
    }

    /**
     * 离线消息拉取完成
     */
    @WorkerThread
    private void notifyOfflineResult(boolean finished) {
        // The timestamp is taken now, but delivery runs 500 ms later on ThreadPool. finished=true
        // marks the end of the offline pull, and false marks a page that produced nothing to show.
        final FinishMessage msg = FinishMessage.create(System.currentTimeMillis(), 101, finished);
        // 推后500ms发送
        ThreadPool.schedule(new Runnable() {
            @Override
            public void run() {
                PushSdk.getInstance().getMessageRegistry().onMessage(msg, true, true);
            }
        }, 500);
    }

    /**
     * Copies content and seq into parallel arrays in list order, so contents[i] pairs with
     * seqIds[i]. For example, records with seq 7 and 9 give seqIds {7, 9}, and an empty list
     * leaves both arrays null. The collection gets type 0 and subType -1.
     */
    private static MessageCollection buildPushNotify(int pushType, int pageIndex, @NonNull List<PushRecord> messages) {
        int size = messages.size();
        String[] contents = null;
        long[] seqIds = null;
        if (size > 0) {
            contents = new String[size];
            seqIds = new long[size];
            int i = 0;
            for (PushRecord record : messages) {
                contents[i] = record.content;
                seqIds[i] = record.seq;
                i++;
            }
        }
        return MessageCollection.create(System.currentTimeMillis(), pushType, 0, -1, seqIds, contents, pageIndex);
    }

    /**
     * 单个消息标记为已ACK
     */
    private void ackMessage(@NonNull UidWrapper uid, @NonNull PushRecord msg, int taskId, int approval) {
        // The online ack goes to the listener first, then only the row matching this type, subType
        // and seq is marked acked locally.
        listener.ackOnlinePushMessage(msg.toFinishMessageWithType(taskId, approval));
        PushMessageStore.markPushMsgAckBySeq(PushSdk.getAppContext(), uid, msg.type, msg.subType, msg.seq);
    }

    /**
     * 消息标记为已ACK
     */
    @WorkerThread
    private void ackMessages(@NonNull UidWrapper uid, @Nullable LinkedHashSet<PushRecord> messages) {
        // Splits the records into batches of at most ten in iteration order; for example, 23
        // records give listener calls of 10, 10 and 3. The local ack mark happens once, after
        // every batch has been handed over.
        if (messages == null || messages.isEmpty()) {
            PushSdk.logInfo(TAG, "do ack task, messages is empty.");
            return;
        }
        LinkedHashSet<PackageInfo2> ackRequests = new LinkedHashSet<>();
        for (PushRecord msg : messages) {
            ackRequests.add(msg.toFinishMessage());
            if (ackRequests.size() == 10) {
                listener.ackPushMessages(ackRequests);
                // A new set is started instead of clearing the old one, so the set already given
                // to the listener is not changed afterwards.
                ackRequests = new LinkedHashSet<>();
            }
        }
        if (!ackRequests.isEmpty()) {
            listener.ackPushMessages(ackRequests);
        }
        PushMessageStore.markPushMsgAck(PushSdk.getAppContext(), uid, messages);
    }
}
