/*
 * Routes downstream pushes to callbacks registered by type alone or by type and sub type.
 * Third-party messages that arrive before onInitialized are held in a pending list. That list is
 * flushed once, by onInitialized or by a timer firing 5 seconds after construction, whichever
 * comes first. Each third-party message is then checked against PushMessageStore, stored if new
 * and passed to the SDK message registry. Online and offline pushes go to PushDispatcher, and
 * onPush, onNotify and onAck deliver keyed messages to the matching callback. A disconnect also
 * schedules removal of stored records older than 30 days.
 */
package sg.bigo.sdk.push.callback;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import sg.bigo.sdk.push.PushCore;
import sg.bigo.sdk.push.PushHelper;
import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.PushUtils;
import sg.bigo.sdk.push.TokenCallback;
import sg.bigo.sdk.push.UidWrapper;
import sg.bigo.sdk.push.message.PushDataItem;
import sg.bigo.sdk.push.message.PushListener;
import sg.bigo.sdk.push.message.PushResponseData;
import sg.bigo.sdk.push.message.ResultCallback;
import sg.bigo.sdk.push.msg.PushMessageStore;
import sg.bigo.sdk.push.msg.model.PushRecord;
import sg.bigo.sdk.push.msg.model.SignMessage;
import sg.bigo.sdk.push.util.ThreadPool;

/**
 * Routes downstream push messages to the registered callbacks.
 * <p/>
 * Callbacks are invoked on a worker thread. Messages received before initialization are
 * cached and processed once initialized, or after 5 seconds at the latest.
 */
public class PushDownstreamManager implements MessageCallbackRegistry, TokenCallback, PushListener, MessageCallback2 {

    /**
     * 30 days, or 2,592,000 seconds. cleanupTask subtracts this from the current time in seconds
     * to get its deletion cutoff.
     */
    private static long cacheTtlSeconds = TimeUnit.DAYS.toSeconds(30);

    private static class CachedMessageHandler extends MessageHandler {

        /**
         * Taken when the handler is created along with the manager. The delay reported for a
         * message is therefore measured from that moment, not from the message's arrival.
         */
        final long bornRealtime;

        public CachedMessageHandler() {
            bornRealtime = SystemClock.elapsedRealtime();
        }

        private void handleCachedMessage(@NonNull final PushMessage message) {

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    long duration = Math.abs(SystemClock.elapsedRealtime() - bornRealtime);
                    // Whole seconds, cast to int and used for both time fields of the record
                    // below.
                    long currentSec = System.currentTimeMillis() / 1000;

                    int pushType = message.getPushType();
                    int type = message.getType();
                    int subType = message.getSubType();
                    long msgId = message.getMsgId();
                    String content = message.getContent();

                    // Constructor order is origin, type, subType, seq. The message's pushType, type
                    // and subType fill the first three, and msgId becomes seq, part of the dedup
                    // key.
                    final PushRecord record = new PushRecord(pushType, type, subType, msgId, (int) currentSec, (int) currentSec, content);
                    UidWrapper uid = PushUtils.getCurrentUid();
                    PushHelper.reportPushDelayed(100, uid, record, duration);

                    PushRecord findResult = null;

                    // A one-element set is enough to ask the store whether this type, sub type and
                    // seq already exists. PushRecord.equals compares only those three fields,
                    // matching the table's unique key.
                    LinkedHashSet<PushRecord> recordSet = new LinkedHashSet<>();
                    recordSet.add(record);
                    for (PushRecord messageRecord : PushMessageStore.queryExistMsgs(PushSdk.getAppContext(), uid, recordSet)) {
                        if (messageRecord.equals(record)) {
                            findResult = messageRecord;
                            break;
                        }
                    }

                    // A stored match means the message was seen before, so it is dropped without
                    // reaching any callback.
                    if (findResult != null) {
                        PushSdk.logInfo("bigo-push", "[receive] >> PushDownstreamManager#handleMessage, " + record + " exist, return.");
                        return;
                    }
                    // The message is dispatched only after the insert succeeds, so each delivered
                    // message leaves a stored record for later duplicate checks.
                    if (PushMessageStore.insertPushMsg(PushSdk.getAppContext(), uid, record)) {
                        PushSdk.getInstance().getMessageRegistry().onMessage(message, true, false);
                    }
                }
            };
            PushHelper.runEnsured(PushSdk.getAppContext(), PushUtils.getMainHandler(), task,"sg.bigo.sdk.push.wakeLock:thirdParty");
        }

    }

    private CachedMessageHandler cache = new CachedMessageHandler();
    private PushDispatcher processor = new PushDispatcher();
    /**
     * Keyed by type alone or by type and sub type. It is a ConcurrentHashMap because registration
     * is synchronized but the lookups in onPush, onNotify and onAck are not.
     */
    private Map<CallbackKey, MessageCallback> callbacks = new ConcurrentHashMap<>(4);

    /**
     * Null until the first early message arrives. It is created on demand and set back to null
     * after a flush.
     */
    private List<PushMessage> pendingMessages = null;
    // true until the cached messages have been processed
    private AtomicBoolean initialized = new AtomicBoolean(true);

    /**
     * Started at construction. If nothing has flushed within 5 seconds, the timer flushes itself;
     * holding the manager's lock keeps it from overlapping onInitialized or the caching of a new
     * message.
     */
    private ScheduledFuture cleanupFuture = ThreadPool.schedule(
            new Runnable() {
                @Override
                public void run() {
                    synchronized (PushDownstreamManager.this) {
                        // getAndSet(false) lets only the first of this timer and onInitialized
                        // perform the flush. The other one sees false and only logs.
                        if (!initialized.getAndSet(false)) {
                            PushSdk.logInfo("[receive] >> PushDownstreamManager",
                                    "process cached message after 5s. Has processed before.");
                            return;
                        }
                        flushPendingMessages();
                    }
                }
            }, 5 * 1000);


    /**
     * Callers must clear initialized first. Each cached message re-enters onPushMessage, where
     * cacheMessageIfNotReady then returns false, so the message is handled instead of being cached
     * again.
     */
    private synchronized void flushPendingMessages() {
        if (pendingMessages != null && pendingMessages.size() > 0) {
            for (PushMessage msg : pendingMessages) {
                onPushMessage(msg);
            }
            pendingMessages.clear();
            pendingMessages = null;
        }
        // Cancelling the timer after a flush stops it from running later. If it still fired, its
        // getAndSet check would return early anyway.
        PushSdk.logInfo("[receive] >> PushDownstreamManager", "process cached message done. cancel=" + cleanupFuture.cancel(true));
    }

    public synchronized void onInitialized() {
        // Uses the same one-time guard as the timer.
        if (!initialized.getAndSet(false)) {
            PushSdk.logInfo("[receive] >> PushDownstreamManager",
                    "process cached message by setting initialized. Has processed before.");
            return;
        }
        flushPendingMessages();
    }

    /**
     * Returns true when the caller must stop: for a null message, or while initialization is
     * pending, in which case the message is queued. Example: if two messages arrive before init,
     * the first creates the list and reports error 125 once, the second is only appended, and both
     * are replayed in order on flush.
     */
    private synchronized boolean cacheMessageIfNotReady(final PushMessage msg) {
        if (msg == null) return true;
        if (initialized.get()) {
            if (pendingMessages == null) {
                pendingMessages = new ArrayList<>(4);
                PushSdk.reportError(125, "receive msg before init. msg=" + msg);
            }
            pendingMessages.add(msg);
            return true;
        }
        return false;
    }

    public synchronized void setListener(@NonNull ResultCallback listener) {
        processor.setListener(listener);
    }

    @Override
    public void registerCallback(int type, MessageCallback callback) {
        putCallback(new CallbackKey(type), callback);
    }

    @Override
    public void registerCallbackWithType(int type, int subType, MessageCallback callback) {
        putCallback(new CallbackKey(type, subType), callback);
    }

    /**
     * A null callback is logged and ignored. Registering the same key again replaces the earlier
     * callback.
     */
    private synchronized void putCallback(CallbackKey key, MessageCallback callback) {
        if (callback == null) {
            PushSdk.logInfo("bigo-push", "registerMessageCallback error. callback=null");
            return;
        }
        PushSdk.logDebug("bigo-push", "registerMessageCallback: key=" + key);
        callbacks.put(key, callback);
    }

    @Override
    public void onDisconnected() {
        processor.scheduleAll();
        Handler handler = PushUtils.getMainHandler();
        if (handler != null) {
            // Removing the pending task before posting again keeps at most one cleanup waiting.
            // Repeated disconnects restart the 2-minute delay.
            handler.removeCallbacks(cleanupTask);
            handler.postDelayed(cleanupTask, TimeUnit.MINUTES.toMillis(2));
        }
    }

    // third party push
    @Override
    public void onPushMessage(@NonNull PushMessage msg) {
        // While uninitialized, the message is queued and this method returns. flushPendingMessages
        // later calls this method again once the flag is cleared.
        if (cacheMessageIfNotReady(msg)) return;
        cache.handleCachedMessage(msg);
    }


    @Override
    public void onOnlinePush(boolean status, @Nullable PushResponseData data) {
        processor.handleOnlinePush(status, data);
    }

    @Override
    public void onOfflinePush(boolean status, List<PushDataItem> items, int page) {
        processor.handleOfflinePush(status, items, page);
    }

    @Override
    public void onConnected() {
        processor.cancelAll();
    }

    @Override
    @WorkerThread
    public void onPush(boolean isForeground, boolean alreadyDisplay, @NonNull CallbackKey callbackKey, @NonNull PushMessage msg) {
        Log.v("bigo-push", "key=" + callbackKey + ", callbacks=" + callbacks);
        MessageCallback callback = this.callbacks.get(callbackKey);
        if (callback != null) {
            callback.onMessage(PushUtils.getCurrentUid(), msg);
        } else {
            // With no callback for the exact type and sub type, the lookup falls back to the key
            // without sub type, as MessageCallbackRegistry describes. If neither key is
            // registered, the message is dropped silently.
            callback = this.callbacks.get(callbackKey.withoutSubType());
            if (callback != null) {
                callback.onMessage(PushUtils.getCurrentUid(), msg);
            }
        }
    }

    @Override
    @WorkerThread
    public void onNotify(boolean isForeground, boolean alreadyDisplay, @NonNull CallbackKey callbackKey, @NonNull MessageCollection msg) {
        // Unlike onPush, there is no type-only fallback, and a callback that is only a plain
        // MessageCallback is skipped.
        MessageCallback callback = this.callbacks.get(callbackKey);
        if (callback instanceof ExtendedMessageCallback) {
            ((ExtendedMessageCallback) callback).onCollection(PushUtils.getCurrentUid(), msg);
        }
    }

    @Override
    @WorkerThread
    public void onAck(boolean isForeground, boolean alreadyDisplay, @NonNull CallbackKey callbackKey, @NonNull FinishMessage msg) {
        // Same exact-key lookup as onNotify; only an ExtendedMessageCallback receives finish
        // events.
        MessageCallback callback = this.callbacks.get(callbackKey);
        if (callback instanceof ExtendedMessageCallback) {
            ((ExtendedMessageCallback) callback).onFinish(PushUtils.getCurrentUid(), msg);
        }
    }

    /**
     * Returns this manager itself as the registry.
     */
    public MessageCallbackRegistry getDelegate() {
        return this;
    }

    private Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            // drop expired records
            int expireTimestamp = (int) (System.currentTimeMillis() / 1000 - cacheTtlSeconds);
            PushMessageStore.deleteExpirePushMessages(PushSdk.getAppContext(), PushCore.getInstance().getProvider().getPrimaryUid(PushSdk.getAppContext()), expireTimestamp);
        }
    };

    /**
     * Turns sign messages and stored records into PushMessage objects and sends them to the SDK
     * message registry with both flags true. The cached third-party path instead passes false as
     * the second flag.
     */
    abstract static class MessageHandler {

        @WorkerThread
        void handleSign(final int pushType, final SignMessage message) {
            if (message == null) return;
            final int callbackType = 1;
            // Sign messages use type 1 and record messages type 0, so a callback can be registered
            // for each separately.
            PushMessage pushMessage = buildSignMessage(pushType, callbackType, message);
            PushSdk.getInstance().getMessageRegistry().onMessage(pushMessage, true, true);
        }

        private static PushMessage buildSignMessage(int pushType, int callbackType, SignMessage message) {
            final long timeStamp = System.currentTimeMillis();
            // The sign's own type becomes the sub type, and its data fills both content and
            // encoded content. The timestamp is the build time, not the time of receipt.
            return PushMessage.create(timeStamp,
                    pushType,
                    callbackType,
                    message.type,
                    message.msgId,
                    message.data,
                    null,
                    null,
                    message.data,
                    null
            );
        }

        @WorkerThread
        void handleRecord(final PushRecord record) {
            if (record == null) return;
            int pushType = record.origin;
            final int callbackType = 0;
            PushMessage message = buildRecordMessage(pushType, callbackType, record);
            PushSdk.getInstance().getMessageRegistry().onMessage(message, true, true);

        }

        private static PushMessage buildRecordMessage(int pushType, int callbackType, PushRecord record) {
            final long timeStamp = System.currentTimeMillis();
            // The record's subType becomes the sub type and its seq the message id. Its content
            // fills both content and encoded content.
            return PushMessage.create(timeStamp,
                    pushType,
                    callbackType,
                    record.subType,
                    record.seq,
                    record.content,
                    null,
                    null,
                    record.content,
                    null
            );

        }
    }

}
