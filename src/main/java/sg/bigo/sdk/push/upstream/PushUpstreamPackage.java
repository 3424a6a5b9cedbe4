/*
 * Holds one upstream message split into slices, together with its ack bookkeeping. The constructor
 * splits the content into either a single slice or a map of indexed slices. The extra field rides
 * only on slice 0. sendAll sends just the first slice, resend sends a requested index, and
 * receiveAck marks slices and counts them. isAllAcked, isExpired and the build methods then let
 * the channel decide on a success or timeout result. All of these methods lock the package's own
 * monitor.
 */
package sg.bigo.sdk.push.upstream;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sg.bigo.sdk.push.PushSdk;

/**
 * 上行数据包，将外部传入的上行消息拆成多个分片消息。
 */
class PushUpstreamPackage {

    private static final String TAG = "bigo-push";
    // 需要分片的消息列表
    @Nullable
    private Map<Integer, PackageSlice> slices;
    // 不需要分片的消息
    @Nullable
    private PackageSlice singleSlice;
    // 原始消息
    @NonNull
    private final UpstreamMessage message;
    // 分片数量
    private final int packageSize;
    // ack响应的数量
    private int ackCount = 0;
    // 消息ack的时间
    private long ackTime;
    // 消息有效超时时长（毫秒值）
    private final long timeoutMillis;


    /**
     * 包中切片的状态记录。
     */
    private enum MsgSliceState {
        /**
         * Slices start as NEW and markAcked moves them to ACK.
         */
        NEW, SENT_FAIL, SENT, ACK;

        private static boolean isAcked(MsgSliceState slice) {
            return ACK.equals(slice);
        }

        private static boolean isSent(MsgSliceState slice) {
            return SENT.equals(slice) || ACK.equals(slice);
        }

    }

    /**
     * The message is split inside the constructor, so a malformed message throws here and no
     * package exists. Both thrown exception types are unchecked, and the channel catches them.
     */
    PushUpstreamPackage(@NonNull UpstreamMessage message, int msgSliceSize, long timeoutMillis)
            throws IllegalStateException {
        if (msgSliceSize == 0) {
            throw new IllegalArgumentException("msgSliceSize=0");
        }
        this.message = message;
        this.packageSize = this.splitMessage(msgSliceSize);
        this.timeoutMillis = timeoutMillis;
        Log.d(TAG, "[send] >> PushUpstreamPackage#create, mPackageSize=" + this.packageSize);
    }

    @Override
    public String toString() {
        return "PushUpstreamPackage:" +
                "[" +
                "type=" + message.getType() + ", " +
                "subType=" + message.getSubType() + ", " +
                "msgId=" + message.getMsgId() + ", " +
                "size=" + packageSize + ", " +
                "]";
    }

    @NonNull
    UpstreamResult buildExpiredResult() {
        return UpstreamResult.ofTimeout(message);
    }

    @NonNull
    UpstreamResult buildSuccessResult() {
        return UpstreamResult.ofSuccess(message, ackTime);
    }

    /**
     * Example: with a 60 s timeout, a message created 70 s ago is expired even if its package was
     * built a second ago.
     */
    boolean isExpired() {
        return (System.currentTimeMillis() - message.getCreateTime()) > this.timeoutMillis;
    }

    interface PackageSliceListener {

        /**
         * 发送分片消息
         *
         * @param message 分片消息
         */
        boolean sendSlice(@NonNull UpstreamSlice message);

    }

    /**
     * sendAll and resend lock the same monitor that the synchronized methods receiveAck and
     * isAllAcked use.
     */
    void sendAll(@NonNull PackageSliceListener listener) {
        synchronized (this) {
            if (packageSize == 1 && singleSlice != null) {
                sendSlice(listener, singleSlice);
                return;
            }
            // 发送包
            if (packageSize <= 1 || slices == null) {
                PushSdk.logError(TAG, "[send] >> PushUpstreamPackage#sendPackage " +
                        "invalid package. mPackageSize=" + packageSize +
                        ", mSingleSliceMessage=" + singleSlice +
                        ", mMessageSlices=" + slices);
                return;
            }
            // 只发送第一片消息
            Iterator<PackageSlice> it = slices.values().iterator();
            if (it.hasNext()) {
                PackageSlice firstSlice = it.next();
                sendSlice(listener, firstSlice);
            }
        }
    }

    void resend(@NonNull PackageSliceListener listener, int index) {
        synchronized (this) {
            // A single-slice package accepts only index 0. Any other index falls through to the
            // invalid-package branch and is logged.
            if (index == 0 && packageSize == 1 && singleSlice != null) {
                if (MsgSliceState.isAcked(singleSlice.state)) {
                    PushSdk.logError(TAG, "[send] >> PushUpstreamPackage#reSendPackage invalid request, single ack has received.");
                } else {
                    sendSlice(listener, singleSlice);
                }
                return;
            }
            // 重发
            if (packageSize <= 1 || slices == null) {
                PushSdk.logError(TAG, "[send] >> PushUpstreamPackage#reSendPackage " +
                        "invalid package. mPackageSize=" + packageSize +
                        ", mSingleSliceMessage=" + singleSlice +
                        ", mMessageSlices=" + slices);
                return;
            }
            // Slices already marked ACK are not sent again; unknown indices are logged.
            PackageSlice slice = this.slices.get(index);
            if (slice == null) {
                PushSdk.logError(TAG, "[send] >> PushUpstreamPackage#reSendPackage "
                        + "invalid request, index is not exist." + "index=" + index);
            } else if (MsgSliceState.isAcked(slice.state)) {
                PushSdk.logError(TAG, "[send] >> PushUpstreamPackage#reSendPackage "
                        + "invalid request, ack has received. " + "index=" + index);
            } else {
                sendSlice(listener, slice);
            }

        }
    }

    /**
     * The listener's boolean result is discarded, so slice state is not changed on send.
     */
    private void sendSlice(@NonNull PackageSliceListener listener,
                           @NonNull PackageSlice slice) {
        listener.sendSlice(slice);
    }

    /**
     * On a single-slice package the index is ignored and ackCount is set to 1 rather than
     * incremented, so repeated acks never push it past packageSize.
     */
    synchronized void receiveAck(int index, long time) {
        if (packageSize == 1 && singleSlice != null) {
            this.ackTime = time;
            singleSlice.markAcked();
            ackCount = 1;
            return;
        }
        // 标记已经发送ack
        if (packageSize <= 1 || slices == null) {
            PushSdk.logError(TAG, "[send] >> PushUpstreamPackage#receiveAck " +
                    "invalid package. mPackageSize=" + packageSize +
                    ", mSingleSliceMessage=" + singleSlice +
                    ", mMessageSlices=" + slices);
            return;
        }
        // The index is expected to be one of 0 to packageSize-1. A duplicate ack changes neither
        // ackCount nor ackTime.
        PackageSlice slice = this.slices.get(index);
        if (MsgSliceState.isAcked(slice.state)) {
            PushSdk.logError(TAG, "[send] >> PushUpstreamPackage#receiveAck "
                    + "duplicate ack. " + "index=" + index + ", msg=" + slice.getMsgId());
        } else {
            this.ackTime = time;
            slice.markAcked();
            ackCount++;
        }
    }

    /**
     * 包中消息是否全部响应ack。
     */
    synchronized boolean isAllAcked() {
        // The count comparison is a cheap early exit; each slice's state is then checked
        // individually.
        if (ackCount != packageSize) {
            return false;
        }
        // 检查是否所有消息都已经ack
        if (packageSize == 1 && singleSlice != null) {
            return true;
        }
        if (packageSize <= 1 || slices == null) {
            PushSdk.logError(TAG, "[send] >> PushUpstreamPackage#checkPackageSuccessAck " +
                    "invalid package. mPackageSize=" + packageSize +
                    ", mSingleSliceMessage=" + singleSlice +
                    ", mMessageSlices=" + slices);
            return false;
        }
        for (PackageSlice slice : this.slices.values()) {
            if (!MsgSliceState.isAcked(slice.state)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据sliceSize将消息拆分为多个消息分片。
     * <p>
     * 1、一个包的多个分片消息拥有相同的type、subType、msgId
     * 2、index从0到size-1递增
     *
     * @param sliceSize 每个分片的长度上限。
     * @return 分片数量
     */
    @SuppressWarnings("WeakerAccess")
    private synchronized int splitMessage(int sliceSize) throws IllegalStateException {
        final String content = message.getContent();
        final int strLen = content.length();
        int extraLen = message.getExtra() == null ? 0 : message.getExtra().length();
        int totalLen = strLen + extraLen;
        // 包数
        int pkgSize = totalLen % sliceSize == 0 ? totalLen / sliceSize : totalLen / sliceSize + 1;
        Log.v(TAG, "[send] >> PushUpstreamPackage#splitMessage: pkgSize=" + pkgSize + ", totalSize=" + totalLen
                + ", extraSize=" + extraLen + ", contentSize=" + strLen);
        // 将消息拆分为多个分片
        if (pkgSize > 1) {
            int index = 0;
            PackageSlice slice;
            slices = new HashMap<>();

            int start = 0;
            // The first slice reserves room for the whole extra. With size 10 and extra 5, end is
            // 5. A negative end means the extra alone exceeds the slice size.
            int end = sliceSize - extraLen;
            if (end < 0 || end >= strLen) {
                PushSdk.logError(TAG, "[send] >> PushUpstreamPackage#splitMessage, slice error in 1st slice. " +
                        "endIndex=" + end + ", contentSize=" + strLen);
                throw new IllegalStateException("slice index error. index=" + 0);
            }
            String content1 = "";
            // When the extra exactly fills the slice, end is 0 and the first slice carries only
            // the extra with empty content.
            if (end > 0) {
                content1 = content.substring(start, end);
                if (TextUtils.isEmpty(content1)) {
                    PushSdk.logDebug(TAG, "[send] >> PushUpstreamPackage#splitMessage: slice is "
                            + "empty." + "msgId=" + message.getMsgId() + ", endIndex=" + end);
                    throw new IllegalStateException("slice index error. index=" + 0);
                }
            }
            // Only slice 0 carries the extra; every later slice is built with a null extra.
            slice = new PackageSlice(message, content1, message.getExtra(), index, pkgSize);
            this.slices.put(index++, slice);
            Log.v(TAG, "[send] >> PushUpstreamPackage#splitMessage: idx=" + (index - 1) + ", end="
                    + end);
            start = end;

            while (index < pkgSize && start < strLen) {
                // Later slices take a full sliceSize of content, and the last one is clamped to
                // strLen. Tracing 25 chars with size 10: 5 to 15, then 15 to 25.
                end = start + sliceSize;
                if (end >= strLen) {
                    end = strLen;
                }
                if (end <= start || end > strLen) {
                    PushSdk.logError(TAG, "[send] >> PushUpstreamPackage#splitMessage, slice "
                            + "error. idx=" + index + "startIndex=" + start + ", endIndex=" +
                            end + ", contentSize=" + strLen);
                    throw new IllegalStateException("slice index error. index=" + index);
                }
                String content2 = content.substring(start, end);
                if (TextUtils.isEmpty(content2)) {
                    PushSdk.logError(TAG, "[send] >> PushUpstreamPackage#splitMessage, slice "
                            + "content empty. idx=" + index + "startIndex=" + start + ", " +
                            "endIndex=" + end + ", contentSize=" + strLen);
                    throw new IllegalStateException("slice content is empty. index=" + index);
                }
                slice = new PackageSlice(message, content2, null, index, pkgSize);
                this.slices.put(index++, slice);
                Log.v(TAG, "[send] >> PushUpstreamPackage#splitMessage: idx=" + (index - 1) + ", end="
                        + end);
                start = end;
            }
            // Checks that the loop consumed all content and built exactly pkgSize slices. If not,
            // it throws, so the package is never created.
            if (!(end == strLen && pkgSize == this.slices.size())) {
                PushSdk.logError(TAG, "[send] >> PushUpstreamPackage#splitMessage, package "
                        + "error. pkgSize=" + pkgSize + "listSize=" + this.slices.size() + ", " +
                        "endIndex=" + end + ", contentSize=" + strLen);
                throw new IllegalStateException("message package error. " + "expected=" + pkgSize + ", " +
                        "actual=" + packageSize);
            }
        } else {
            // Content and extra are kept whole, and 1 is returned even when pkgSize was computed
            // as 0.
            this.singleSlice = new PackageSlice(message, message.getContent(), message.getExtra(), 0, 1);
            return 1;
        }
        return pkgSize;
    }

    /**
     * Each slice takes type, ids, process flag and create time from the original message, and
     * keeps its own content, extra, index and total. state is changed only under the owning
     * package's monitor.
     */
    @SuppressWarnings("WeakerAccess")
    private static class PackageSlice implements UpstreamSlice {

        private final @NonNull UpstreamMessage message;
        private final @NonNull String content;
        private final @Nullable String extra;
        private final int index;
        private final int total;
        private MsgSliceState state;

        private PackageSlice(@NonNull UpstreamMessage message,
                             @NonNull String content,
                             @Nullable String extra, int index, int total) {
            this.message = message;
            this.content = content;
            this.extra = extra;
            this.index = index;
            this.total = total;
            this.state = MsgSliceState.NEW;
        }

        private void markAcked() {
            this.state = MsgSliceState.ACK;
        }

        @Override
        public int getType() {
            return message.getType();
        }

        @Override
        public int getSubType() {
            return message.getSubType();
        }

        @Override
        public int getPushType() {
            return this.message.getPushType();
        }

        @Override
        public boolean isUiProcess() {
            return this.message.isUiProcess();
        }

        @Override
        public int getSendMode() {
            return this.message.getSendMode();
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public String getExtra() {
            return extra;
        }

        @Override
        public long getMsgId() {
            return this.message.getMsgId();
        }

        @Override
        public long getCreateTime() {
            return this.message.getCreateTime();
        }

    }

}
