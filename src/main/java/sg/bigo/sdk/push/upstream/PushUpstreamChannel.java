/*
 * Splits outgoing upstream messages into packages, keeps them in a map until the remote side
 * acknowledges them, and turns acknowledgements into results. sendMessage builds a
 * PushUpstreamPackage from the current slice size and a per-type timeout, registers it under a
 * PackageKey, then sends it with this channel as the slice listener. Remote acks and resend
 * requests look the package up by type, subType and msgId, first as a UI-process message and then
 * as a non-UI one. A finished package is removed from the map and its result is handed to the
 * SDK's upstream listener. All access to sentPackages goes through lock.
 */
package sg.bigo.sdk.push.upstream;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import sg.bigo.sdk.push.PushSdk;

/**
 * 获取分片大小，消息通道创建PushUpstreamPackage，并注册到mSentPackages中。
 */
class PushUpstreamChannel implements PushUpstreamPackage.PackageSliceListener, PushConfig.PushTag {

    private static final String TAG = "bigo-push";
    // 默认消息超时，1分钟
    private final static long defaultTimeoutMillis = TimeUnit.MINUTES.toMillis(1);
    /**
     * Static, so one timeout table is shared by every channel instance.
     */
    private static TimeoutTable timeouts = new TimeoutTable();
    // 上行发送待Ack的消息列表（已分片）
    private Map<PackageKey, PushUpstreamPackage> sentPackages = new HashMap<>();
    // sentPackages的锁
    private Object lock = new Object();
    // 分片大小提供者
    private SliceSizeProvider sliceSizeProvider;
    private PushConfig delegate;

    /**
     * Per-type timeout lookup: an entry in timeoutByType overrides the three-minute default for
     * that message type.
     */
    private static class TimeoutTable {
        private static final long defaultTimeoutMillis = TimeUnit.MINUTES.toMillis(3);
        private static final long fastTimeoutMillis = TimeUnit.SECONDS.toMillis(10);
        private SparseArray<Long> timeoutByType = new SparseArray<>();

        private TimeoutTable() {
        }

        private long getTimeout(int type) {
            Long timeout;
            if ((timeout = timeoutByType.get(type)) != null) {
                return timeout;
            }
            return defaultTimeoutMillis;
        }
    }

    /**
     * Identity of a pending package. uiProcess is part of the key, so the same type, subType and
     * msgId sent from a UI and a non-UI process are two separate entries.
     */
    private static class PackageKey {

        private final int type;
        private final int subType;
        private final long msgId;
        private final boolean uiProcess;

        /**
         * 发送消息
         */
        private PackageKey(@NonNull UpstreamMessage message) {
            this.type = message.getType();
            this.subType = message.getSubType();
            this.msgId = message.getMsgId();
            this.uiProcess = message.isUiProcess();
        }

        /**
         * 接收消息
         */
        private PackageKey(int type, int subType, long msgId, boolean uiProcess) {
            this.type = type;
            this.subType = subType;
            this.msgId = msgId;
            this.uiProcess = uiProcess;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PackageKey)) {
                return false;
            }
            PackageKey another = (PackageKey) obj;
            return this.type == another.type && this.subType == another.subType
                    && this.msgId == another.msgId && this.uiProcess == another.uiProcess;
        }

        /**
         * Derived from toString, which encodes the same four fields that equals compares, so equal
         * keys always produce equal hash codes.
         */
        @Override
        public int hashCode() {
            return this.toString().hashCode();
        }

        @Override
        public String toString() {
            return "type_" + this.type + "_sub_" + this.subType + "_msgid_" +
                    this.msgId + "_ui_" + this.uiProcess;
        }
    }

    /**
     * Any exception while building the package, such as a zero slice size or a failed split, is
     * logged and the message is dropped without a result being reported.
     */
    void sendMessage(@NonNull UpstreamMessage message) {
        // 拆分包
        PushUpstreamPackage upstreamPackage;
        try {
            upstreamPackage = new PushUpstreamPackage(message, sliceSizeProvider.getSliceSize(),
                    timeouts.getTimeout(message.getType()));
        } catch (Exception e) {
            PushSdk.logError(TAG, "[send] >> PushUpstreamPackageManager#sendMessagePackage package error." + e);
            return;
        }
        // The package is registered before sendAll so that an ack arriving on another thread can
        // already find it.
        synchronized (lock) {
            this.sentPackages.put(new PackageKey(message), upstreamPackage);
        }
        upstreamPackage.sendAll(this);
        // The size is read outside the lock and is only used for logging.
        Log.v(TAG, "[send] >> PushUpstreamPackageManager:package size --> " + this.sentPackages.size());
    }

    /**
     * The remote ack carries no process flag, so the UI-process key is tried first and the non-UI
     * key second. A null result from checkAck means the package is still waiting for more slices,
     * so it stays registered.
     */
    void onRemoteAck(int type, int subType, long msgId, int index, long ackTime) {
        UpstreamResult result;
        PackageKey key;
        PushUpstreamPackage upstreamPackage;
        key = new PackageKey(type, subType, msgId, true);
        synchronized (lock) {
            upstreamPackage = this.sentPackages.get(key);
        }
        if (upstreamPackage != null) {
            result = checkAck(upstreamPackage, index, ackTime);
            if (result != null) {
                synchronized (lock) {
                    this.sentPackages.remove(key);
                }
                PushSdk.getInstance().getUpstream().onResult(result);
            }
            return;
        }
        // Reached only when no UI-process package matched; if both exist, the UI-process one
        // always takes the ack.
        key = new PackageKey(type, subType, msgId, false);
        synchronized (lock) {
            upstreamPackage = this.sentPackages.get(key);
        }
        if (upstreamPackage != null) {
            result = checkAck(upstreamPackage, index, ackTime);
            if (result != null) {
                synchronized (lock) {
                    this.sentPackages.remove(key);
                }
                PushSdk.getInstance().getUpstream().onResult(result);
            }
            return;
        }
        PushSdk.logError(TAG, "[ack] >> PushUpstreamPackageManager#receiveRemoteMessageAck "
                + "pkg not found. " + "type=" + type + ", subType=" + subType +
                ", msgId=" + msgId + ", idx=" + index +
                ", mSentPackages=" + this.sentPackages.size());
    }

    /**
     * 远端请求重发已发送包中的分片。
     */
    void onRemoteResend(int type, int subType, long msgId, int index) {
        // Uses the same two-step lookup as onRemoteAck. Here the package is never removed, and
        // only the requested slice index is sent again.
        PackageKey key;
        PushUpstreamPackage upstreamPackage;
        key = new PackageKey(type, subType, msgId, true);
        synchronized (lock) {
            upstreamPackage = this.sentPackages.get(key);
        }
        if (upstreamPackage != null) {
            upstreamPackage.resend(this, index);
            return;
        }
        key = new PackageKey(type, subType, msgId, false);
        synchronized (lock) {
            upstreamPackage = this.sentPackages.get(key);
        }
        if (upstreamPackage != null) {
            upstreamPackage.resend(this, index);
            return;
        }
        PushSdk.logError(TAG, "[send] >> PushUpstreamPackageManager#receiveResendMessageReq, "
                + "package is not found. " + "type=" + type + ", subType=" + subType +
                ", msgId=" + msgId + ", idx=" + index +
                ", mSentPackages=" + this.sentPackages.size());
    }

    /**
     * The ack is recorded first so that the completion check counts it. Success is checked before
     * expiry, so a package whose last slice is acked late still succeeds. Expiry is evaluated only
     * here, when an ack arrives.
     */
    private UpstreamResult checkAck(@NonNull PushUpstreamPackage upstreamPackage,
                                    int index, long ackTime) {
        Log.v(TAG, "[ack] >> PushUpstreamPackageManager#checkRemoteMessageAck idx="
                + index + ", pkg=" + upstreamPackage);
        upstreamPackage.receiveAck(index, ackTime);
        if (upstreamPackage.isAllAcked()) {
            return upstreamPackage.buildSuccessResult();
        }
        if (upstreamPackage.isExpired()) {
            return upstreamPackage.buildExpiredResult();
        }
        return null;
    }

    /**
     * Reports a slice as sent when the delegate returns a non-zero timestamp for this channel.
     * PushUpstreamPackage ignores this return value.
     */
    @Override
    public boolean sendSlice(@NonNull UpstreamSlice message) {
        return delegate.getTimestampOf(this) != 0;
    }

}
