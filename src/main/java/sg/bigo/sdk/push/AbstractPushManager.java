/*
 * Routes push traffic in both directions. Verified incoming PushEvents go to a thread pool, which
 * calls the listeners registered for the exact type and subtype key, then for the type-only key,
 * then for the all-messages key. An outgoing UpstreamMessage is sent through PushSdk's upstream
 * once the manager is initialized; before that it waits in an UpstreamCache. The cache is flushed
 * when onClosed marks the manager initialized, or fails each message with error 1001 after 10 s.
 * Acks reach the result callbacks on the pool, except for reserved type/subtype pairs. Listener
 * state is guarded by the manager's monitor, and the cache has its own lock.
 */
package sg.bigo.sdk.push;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import sg.bigo.sdk.push.callback.CallbackKey;
import sg.bigo.sdk.push.callback.CallbackRegistry;
import sg.bigo.sdk.push.callback.MessageCallback2;
import sg.bigo.sdk.push.callback.PushEvent;
import sg.bigo.sdk.push.upstream.PushListener;
import sg.bigo.sdk.push.upstream.ResultCallback;
import sg.bigo.sdk.push.upstream.ResultInfo;
import sg.bigo.sdk.push.upstream.UpstreamMessage;
import sg.bigo.sdk.push.upstream.UpstreamResult;
import sg.bigo.sdk.push.util.ThreadPool;

public abstract class AbstractPushManager implements CallbackRegistry, PushListener {
    /**
     * Each key maps to a HashSet, so a callback added twice under one key is stored once. The map
     * is guarded by this object's monitor, and dispatch only iterates copies taken by
     * getCallbacks.
     */
    private Map<CallbackKey, Set<MessageCallback2>> callbacksByKey = new HashMap<>(4);
    private List<ResultCallback> upstreamCallbacks = new ArrayList<>();
    /**
     * Stays false until onClosed runs while upstream is enabled. checkInitialized reads it to
     * choose between sending and caching.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Created on the first message that arrives before initialization and reused afterwards, so
     * its 10 s timeout starts at that first message.
     */
    private volatile UpstreamCache upstreamCache;

    /**
     * Throws IllegalStateException when upstream is disabled, so false is not the only failure a
     * caller sees. False means msg was buffered, and true means the caller may send now. Because
     * onClosed locks the same monitor, a message is either cached before the flush and resent by
     * it, or it sees initialized as true.
     */
    protected synchronized boolean checkInitialized(UpstreamMessage msg) {
        if (!PushSdk.isUpstreamEnabled()) {
            PushSdk.logError("bigo-push", "#checkInitialized, upstream is not enabled.");
            throw new IllegalStateException("upstream is not enabled");
        } else if (!isInitialized()) {
            PushSdk.logInfo("bigo-push", "#checkInitialized not init, cache msg=" + msg);
            if (upstreamCache == null) {
                upstreamCache = new UpstreamCache(this);
            }
            upstreamCache.cacheMessage(msg);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public synchronized void addListener(CallbackKey key, MessageCallback2 callback) {
        if (key == null) {
            throw new IllegalArgumentException("key should not be null");
        } else if (callback == null) {
            throw new IllegalArgumentException("callback should not be null");
        } else {
            Set<MessageCallback2> callbacks = callbacksByKey.get(key);
            if (callbacks == null) {
                callbacks = new HashSet<>();
            }
            callbacks.add(callback);
            callbacksByKey.put(key, callbacks);
        }
    }

    private synchronized boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Returns a copy, so dispatch loops run outside the lock and a listener added during dispatch
     * cannot disturb an iteration in progress. Returns null when the key has no listeners.
     */
    private synchronized Set<MessageCallback2> getCallbacks(CallbackKey key) {
        Set<MessageCallback2> callbacks = callbacksByKey.get(key);
        return callbacks == null ? null : new HashSet<>(callbacks);
    }

    @Override
    public void onMessage(@NonNull final PushEvent event, boolean verified, boolean reserved) {
        if (!verified) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The lock is taken only so the map's toString in the log reads a consistent
                // state.
                synchronized (AbstractPushManager.this) {
                    Log.d("bigo-push", "[receive] >> dispatch callbacks=" + callbacksByKey);
                }
                // 回调指定消息的监听者
                CallbackKey callbackKey = new CallbackKey(event.getType(), event.getSubType());
                // For example, an event of type 5 and subtype 3 reaches (5,3) listeners here, then
                // (5) type-only listeners, then ALL_KEY listeners. A callback registered under
                // several matching keys is called once per key. Each dispatch gets both the
                // event's own key and the key the listener matched.
                Set<MessageCallback2> messageCallbacks = getCallbacks(callbackKey);
                if (messageCallbacks != null) {
                    for (MessageCallback2 callback : messageCallbacks) {
                        if (callback == null) {
                            continue;
                        }
                        Log.d("bigo-push", "[receive] >> dispatch key=" + callbackKey + ", callback=" + callback);
                        PushEvent.dispatch(callback, callbackKey, callbackKey, event, PushSdk.isUiProcess(), true);
                    }
                }

                // 回调指定消息类型的监听者
                if (!callbackKey.isTypeOnly()) {
                    CallbackKey typeKey = callbackKey.withoutSubType();
                    messageCallbacks = getCallbacks(typeKey);
                    if (messageCallbacks != null) {
                        for (MessageCallback2 callback : messageCallbacks) {
                            if (callback == null) {
                                continue;
                            }
                            Log.d("bigo-push", "[receive] >> dispatch key=" + typeKey + ", callback=" + callback);
                            PushEvent.dispatch(callback, callbackKey, typeKey, event, PushSdk.isUiProcess(), true);
                        }
                    }
                }

                // 回调所有消息的监听者
                if (!callbackKey.isAll()) {
                    messageCallbacks = getCallbacks(CallbackKey.ALL_KEY);
                    if (messageCallbacks != null) {
                        for (MessageCallback2 callback : messageCallbacks) {
                            if (callback == null) {
                                continue;
                            }
                            Log.d("bigo-push", "[receive] >> dispatch key=" + CallbackKey.ALL_KEY + ", callback=" + callback);
                            PushEvent.dispatch(callback, callbackKey, CallbackKey.ALL_KEY, event, PushSdk.isUiProcess(), true);
                        }
                    }
                }
            }
        });
    }

    /**
     * 把消息发送到协议层
     */
    @Override
    public void onMessage(@NonNull UpstreamMessage msg) {
        // Returns when the message was buffered. The IllegalStateException for disabled upstream
        // propagates to the caller.
        if (!checkInitialized(msg)) {
            return;
        }
        PushSdk.getInstance().getUpstream().send(msg);
    }

    @Override
    public synchronized void onAck(@NonNull final UpstreamResult result) {
        // Skip reserved messages
        if (isReservedAck(result)) {
            return;
        }

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                for (ResultCallback callback : upstreamCallbacks) {
                    PushSdk.logDebug("bigo-push", "[ack] >> dispatchAck: callback=" + callback + ", ack=" + result);
                    try {
                        callback.onResult(result);

                    } catch (Throwable e) {
                        PushSdk.logError("bigo-push", "[ack] >> dispatchAck: callback exception." + e);
                    }
                }
            }
        });
    }

    @Override
    public synchronized void onClosed() {
        if (!PushSdk.isUpstreamEnabled()) {
            PushSdk.logInfo("bigo-push", "setInitialized: upstream is not enabled.");
            initialized.set(false);
            return;
        }

        boolean oldVal = initialized.getAndSet(true);
        PushSdk.logInfo("bigo-push", "setInitialized old=" + oldVal);
        if (!oldVal) {
            if (upstreamCache != null) {
                upstreamCache.flushCache();
            }
        }
    }

    /**
     * Wraps the failure as an error ack and runs onAck on the pool. onAck takes the manager's
     * monitor, so it is never entered while the caller still holds the cache lock.
     */
    private void dispatchUpstreamError(int errCode, UpstreamMessage msg) {
        final UpstreamResult ack = UpstreamResult.ofError(msg, errCode);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                onAck(ack);
            }
        });
    }

    private boolean isReservedAck(@NonNull ResultInfo ack) {
        // Type 10000 or 10001 combined with subtype 1 counts as reserved. For example, (10000,1)
        // is skipped while (10000,2) and (10002,1) are delivered.
        boolean isReserve = ((ack.getType() == 10000) && (ack.getSubType() == 1))
                || ((ack.getType() == 10001) && (ack.getSubType() == 1));
        if (isReserve) {
            Log.v("bigo-push", "#checkReservedAck " + ack);
        }
        return isReserve;
    }

    /**
     * Holds messages sent before initialization. The weak reference keeps the scheduled timeout
     * from holding the manager reachable. If the manager is gone, pending messages are cleared
     * without error acks.
     */
    private static class UpstreamCache {
        @NonNull
        private final Runnable timeoutTask;
        @NonNull
        private final WeakReference<AbstractPushManager> owner;
        @NonNull
        private final List<UpstreamMessage> pendingMessages;
        private final Object lock = new Object();
        /**
         * Starts true and goes false for good after a flush or a timeout. From then on,
         * cacheMessage fails new messages instead of buffering them.
         */
        private volatile boolean caching = true;
        @Nullable
        private volatile ScheduledFuture timeoutFuture;

        private UpstreamCache(@NonNull AbstractPushManager manager) {
            owner = new WeakReference<>(manager);
            pendingMessages = new ArrayList<>();
            // After the timeout it stops caching, reports error 107 with the pending count, sends
            // a 1001 error ack for each non-null message and clears the list, all under the lock.
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        caching = false;
                        PushSdk.logError("bigo-push", "cache message not be send in 10s");
                        PushSdk.reportError(107, String.valueOf(pendingMessages.size()));
                        if (owner.get() != null) {
                            AbstractPushManager target = owner.get();
                            for (UpstreamMessage msg : pendingMessages) {
                                if (msg != null) {
                                    PushSdk.logError("bigo-push", "#sendUpstream not init, " + msg);
                                    target.dispatchUpstreamError(1001, msg);
                                }
                            }

                        }
                        pendingMessages.clear();
                    }
                }
            };
            // Scheduled in the constructor, so the 10000 ms window counts from the first cached
            // message.
            timeoutFuture = ThreadPool.schedule(timeoutTask, 10000L);
        }

        private void cacheMessage(@NonNull UpstreamMessage msg) {
            synchronized (lock) {
                // Once caching has ended, a message arriving late is failed at once with 1001
                // rather than waiting for a flush that will not come.
                if (!caching) {
                    PushSdk.logError("bigo-push", "#sendUpstream can not cache, " + msg);
                    AbstractPushManager mgr = owner.get();
                    if (mgr != null) {
                        mgr.dispatchUpstreamError(1001, msg);
                    }
                } else {
                    pendingMessages.add(msg);
                }
            }
        }

        /**
         * Both this method and the timeout task run under the lock, so each pending message is
         * either failed by the timeout or resent here, never both. Cancelling with interrupt stops
         * a timeout that has not started yet.
         */
        private void flushCache() {
            synchronized (lock) {
                ScheduledFuture task = timeoutFuture;
                timeoutFuture = null;
                if (task != null) {
                    task.cancel(true);
                }
                caching = false;
                int pendingCount = pendingMessages.size();
                PushSdk.logInfo("bigo-push", "#sendCacheMessage size=" + pendingCount);
                // A backlog larger than 10 is reported as error 106. For example, 11 pending
                // messages report "11", while 10 report nothing.
                if (pendingCount > 10) {
                    PushSdk.reportError(106, String.valueOf(pendingCount));
                }
                if (owner.get() != null) {
                    AbstractPushManager target = owner.get();
                    for (UpstreamMessage msg : pendingMessages) {
                        if (msg != null) {
                            // This runs from onClosed after initialized is already true, so
                            // onMessage passes checkInitialized and sends each message straight
                            // upstream instead of re-caching it.
                            target.onMessage(msg);
                        }
                    }

                }
                pendingMessages.clear();
            }
        }
    }
}
