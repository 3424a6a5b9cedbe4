/*
 * Collects the slices of one downstream package, identified by a PackageKey, and reports it to a
 * PackageListener either as a rebuilt PushMessage or as a timeout. A bundle message counts as a
 * full one-slice package at construction. A V2 package of several slices arms a timer; each firing
 * either finishes the package, or asks upstream for every missing slice index and re-arms, until
 * the retry limit is spent. Slices arrive through receiveMessage, and both that path and the timer
 * check completeness. A completed flag guarded by the object lock lets only one of them notify the
 * listener of completion.
 */
package sg.bigo.sdk.push.downstream;

import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ScheduledFuture;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.callback.BasePushMessage;
import sg.bigo.sdk.push.callback.BundlePushMessage;
import sg.bigo.sdk.push.callback.PushDownstreamMsgV2;
import sg.bigo.sdk.push.callback.PushMessage;
import sg.bigo.sdk.push.downstream.DownstreamPackageManager.PackageKey;
import sg.bigo.sdk.push.upstream.UpstreamMessage;
import sg.bigo.sdk.push.upstream.PushListener;
import sg.bigo.sdk.push.util.StringBuilderPool;
import sg.bigo.sdk.push.util.ThreadPool;

/**
 * 收集一个下行包的所有分片，完整或超时后通知监听者
 */

class PushDownstreamPackage {

    /**
     * Delay before each completeness check, reused every time the timer is re-armed.
     */
    private final long timeout;
    /**
     * Counts timer firings that may still retry: with 2, firings one and two can request resends,
     * and the third reports a timeout.
     */
    private final long maxRetryTimes;
    private final int packageSize;
    @NonNull
    private final PackageListener listener;
    @NonNull
    private final PackageKey tag;
    /**
     * V2 slices keyed by each slice's getEncodeType(); null for bundle packages.
     */
    @Nullable
    private final SparseArray<PushDownstreamMsgV2> messageSlices;
    @Nullable
    private final BundlePushMessage messageV1;

    /**
     * Number of distinct keys stored; a repeated key replaces its slice without raising this
     * count.
     */
    private int receivedSize;
    private int retryTimes = 0;
    private boolean completed = false;
    /**
     * Volatile because both the constructor's thread and the pool thread that re-arms the timer
     * write it.
     */
    @Nullable
    private volatile ScheduledFuture timeoutFuture;

    PushDownstreamPackage(@NonNull PackageKey tag, @NonNull BasePushMessage message, @NonNull PackageListener listener, long timeout, int maxRetryTimes) {
        this.tag = tag;
        this.listener = listener;
        this.timeout = timeout;
        this.maxRetryTimes = maxRetryTimes;

        // A bundle is a whole package by itself: size and received count both start at 1, so the
        // first receiveMessage with it finishes the package.
        if (message instanceof BundlePushMessage) {
            this.packageSize = 1;
            this.receivedSize = 1;
            this.messageV1 = (BundlePushMessage) message;
            this.messageSlices = null;
        } else if (message instanceof PushDownstreamMsgV2) {
            this.packageSize = ((PushDownstreamMsgV2) message).getPkgSize();
            this.messageV1 = null;
            this.messageSlices = new SparseArray<>();

            // Only multi-slice packages get a timer, so a single V2 slice completes as soon as it
            // arrives. A size of zero or less is rejected.
            if (this.packageSize > 1) {
                timeoutFuture = ThreadPool.schedule(checkCompleteTask, timeout);
            } else if (this.packageSize <= 0) {
                throw new IllegalArgumentException("package is not valid. size=0. msg=" + message);
            }
        } else {
            throw new IllegalArgumentException("message type is not supported. msg=" + message);
        }
    }

    @Override
    public String toString() {
        return "PushDownstreamPackage:[mTag=" + tag
                + ", mPackageSize=" + packageSize
                + ", mReceivedSize=" + receivedSize
                + ", mRetryTimes=" + retryTimes
                + ", ]";
    }

    private final Runnable checkCompleteTask = new Runnable() {
        @Override
        public void run() {
            // The object lock makes this task take turns with markMessageReceive, isComplete and
            // cancelTimeout, which lock the same object.
            synchronized (PushDownstreamPackage.this) {
                boolean retry = retryTimes < maxRetryTimes;
                retryTimes++;

                if (retry) {
                    try {
                        // The timer is re-armed only while slices are missing. If retryCheck
                        // throws, the error is logged and the timer is not re-armed, so no timeout
                        // is reported either.
                        if (retryCheck()) {
                            timeoutFuture = ThreadPool.schedule(this, timeout);
                        }
                    } catch (Throwable e) {
                        PushSdk.logError("bigo-push", "check package complete task error. " + e);
                    }
                } else {
                    // Retries are used up: the timer is cancelled and the listener is told the
                    // package timed out.
                    cancelTimeout();

                    listener.onPackageTimeout(tag);
                }

                Log.d("bigo-push", "[receive] >> PushDownstreamPackage#mCheckPackageCompleteTask. retryTime=" + retryTimes + ", retry=" + retry);
            }
        }
    };

    /**
     * Returns whether the caller should re-arm the timer: false after finishing a complete
     * package, true after asking for missing slices.
     */
    private boolean retryCheck() {
        if (isComplete()) {
            onPackageComplete();
            return false;
        } else {
            requestRestSlices();
            return true;
        }
    }

    private void requestRestSlices() {
        if (messageSlices == null) {
            PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackage#requestRestSlices, messageSlicesV2 == null");
            return;
        }

        PushListener pushRegistry = PushSdk.getInstance().getUpstreamRegistry();

        // Each index from 0 to packageSize-1 with no stored slice gets its own resend request; a
        // size-4 package holding 0 and 2 requests 1 and 3. A null request is skipped.
        for (int i = 0; i < packageSize; i++) {
            PushDownstreamMsgV2 slice = messageSlices.get(i);

            if (slice == null) {
                UpstreamMessage upstreamMessage = ResendRequests.newResendRequest(tag.getType(), tag.getSubType(), tag.getMsgId(), i);
                if (upstreamMessage != null) {
                    PushSdk.logDebug("bigo-push", "[receive] >> PushDownstreamPackage#requestRestSlices, msg=" + upstreamMessage);
                    pushRegistry.onMessage(upstreamMessage);
                }
            }
        }
    }

    private synchronized void cancelTimeout() {
        if (timeoutFuture != null) timeoutFuture.cancel(true);
    }

    /**
     * Messages whose push type, type or message id differ from the key are logged and dropped.
     */
    void receiveMessage(@NonNull BasePushMessage message) {
        if (message.getPushType() != tag.getType()
                || message.getType() != tag.getSubType()
                || message.getMsgId() != tag.getMsgId()) {
            PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackage#receiveMessage, msg type is not match. tag=" + tag + ", msg=" + message);
            return;
        }

        markMessageReceive(message);

        // Either this call or the timer may find the package complete; onPackageComplete lets only
        // the first one through.
        if (isComplete()) {
            onPackageComplete();
        }
    }

    private void onPackageComplete() {
        // The flag is set under the lock, so a timer firing and a receive call running at the same
        // time cannot both notify the listener.
        synchronized (this) {
            if (completed) return;
            completed = true;
        }
        PushMessage pushMessage = null;
        try {
            // If rebuilding fails, the error is logged and the listener is still called, with a
            // null message.
            pushMessage = genRemoteMessage();
        } catch (Exception e) {
            PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackage#onPackageComplete, gen complete message error." + e);
        }
        cancelTimeout();
        listener.onPackageComplete(pushMessage, tag);
    }

    private synchronized boolean isComplete() {
        // The count alone is not enough, because slices are keyed by getEncodeType(). A size-3
        // package holding keys 0, 1 and 5 counts 3 but lacks index 2, so every index is checked.
        if (receivedSize == packageSize) {
            if (packageSize == 1 && (messageV1 != null || (messageSlices != null && messageSlices.size() == 1))) {
                return true;
            } else if (packageSize > 1 && messageSlices != null) {
                for (int i = 0; i < packageSize; i++) {
                    PushDownstreamMsgV2 slice = messageSlices.get(i);
                    if (slice == null) return false;
                }
                return true;
            } else {
                PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackage#checkPackageComplete invalid package. mPackageSize=" + packageSize + ", mMessageV1=" + messageV1 + ", mMessageSlicesV2=" + messageSlices);
            }
        }

        return false;
    }

    private synchronized void markMessageReceive(@NonNull BasePushMessage message) {
        if (message instanceof BundlePushMessage) {
            // Only the bundle passed to the constructor is accepted; any other bundle is logged
            // and ignored.
            if (message == messageV1) return;
            PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackage#markMessageReceive message v1 should be init once. msg=" + message);
        } else if (message instanceof PushDownstreamMsgV2 && messageSlices != null) {
            Log.d("bigo-push", "[receive] >> PushDownstreamPackage#receiveMessage v2 msg=" + message);

            // A full package still stores the slice below; this step only logs it.
            if (receivedSize == packageSize) {
                PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackage#markMessageReceive v2 package is full mPackageSize=" + packageSize + ", msg=" + message);
            }

            PushDownstreamMsgV2 slice = (PushDownstreamMsgV2) message;
            // When the same key arrives again, the newer slice replaces the old one and the count
            // stays the same.
            if (messageSlices.get(slice.getEncodeType()) != null) {
                PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackage#markMessageReceive v2 slice is exist. index=" + slice.getEncodeType() + ", msg=" + slice);
            } else {
                receivedSize++;
            }
            messageSlices.put(slice.getEncodeType(), slice);
        } else {
            PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackage#markMessageReceive message type is not supported. msg=" + message);
        }
    }

    @Nullable
    private PushMessage genRemoteMessage() {
        // A bundle package converts directly, and a single V2 slice is read from key 0.
        if (packageSize == 1 && messageV1 != null) {
            return PushMessage.createFromV1(messageV1);
        } else if (packageSize == 1 && messageSlices != null && messageSlices.size() == 1) {
            return PushMessage.createFromV2(messageSlices.get(0));
        } else if (packageSize > 1 && messageSlices != null) {
            PushDownstreamMsgV2 slice = messageSlices.get(0);
            if (slice == null) {
                PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackage#genRemoteMessage first slice not exist. mPackageSize=" + packageSize + ", mMessageSlicesV2=" + messageSlices);
                return null;
            }
            // The encoded body comes from slice 0 only. Content is joined from every slice in
            // index order, with null content counted as empty: contents "ab", null and "c" give
            // "abc".
            String encodeBody = slice.getEncodedBody();
            final StringBuilder sb = StringBuilderPool.obtain();
            sb.append(slice.getContent() == null ? "" : slice.getContent());

            for (int i = 1; i < packageSize; i++) {
                slice = messageSlices.get(i);
                if (slice == null) {
                    PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackage#genRemoteMessage slice not exist. mPackageSize=" + packageSize + ", index=" + i);
                    return null;
                } else {
                    sb.append(slice.getContent() == null ? "" : slice.getContent());
                }
            }

            return PushMessage.createFromV2Encoded(messageSlices.get(0), sb.toString(), encodeBody);
        } else {
            PushSdk.logError("bigo-push", "[receive] >> PushDownstreamPackage#genRemoteMessage invalid package. mPackageSize=" + packageSize + ", mMessageV1=" + messageV1 + ", mMessageSlicesV2=" + messageSlices);
            return null;
        }
    }

    /**
     * Completion may deliver a null message when rebuilding failed or the slices were invalid.
     */
    interface PackageListener {
        void onPackageComplete(@Nullable PushMessage message, @NonNull PackageKey tag);

        void onPackageTimeout(@NonNull PackageKey tag);
    }


}
