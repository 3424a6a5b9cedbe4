/*
 * Immutable-looking outcome of one upstream message, built through static factories that fill ids
 * with chained package-private setters. ofSuccess marks a remotely acknowledged message with the
 * ack time. ofError and ofTimeout mark local failures stamped with the current time, using a given
 * code or 1010. create lets the caller set every field except the process flag.
 */
package sg.bigo.sdk.push.upstream;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

public class UpstreamResult implements ResultInfo {

    private final boolean success;

    /**
     * True for results produced on the device, from ofError and ofTimeout; false for ofSuccess;
     * chosen by the caller in create.
     */
    private final boolean local;

    private final int pushType;

    /**
     * 0 on success, 1010 for timeouts, otherwise whatever ofError or create received.
     */
    private final int errorCode;

    /**
     * These fields are not final. They stay zero or false until the chained setters fill them
     * right after construction.
     */
    private int type;

    private int subType;

    private long msgId;

    private long time;

    private boolean uiProcess;

    @VisibleForTesting
    UpstreamResult(boolean success, int pushType, int errorCode, boolean local) {
        this.success = success;
        this.pushType = pushType;
        this.errorCode = errorCode;
        this.local = local;
    }

    /**
     * The time is the ack time passed in, not the current time.
     */
    public static UpstreamResult ofSuccess(@NonNull UpstreamMessage message, long time) {
        return new UpstreamResult(true, message.getPushType(), 0, false)
                .setMsgId(message.getMsgId())
                .setType(message.getType())
                .setSubType(message.getSubType())
                .setUiProcess(message.isUiProcess())
                .setTime(time);
    }

    /**
     * Stamped with the current time, since no remote time exists for a local failure.
     */
    public static UpstreamResult ofError(@NonNull UpstreamMessage message, int errorCode) {
        return new UpstreamResult(false, message.getPushType(), errorCode, true)
                .setMsgId(message.getMsgId())
                .setType(message.getType())
                .setSubType(message.getSubType())
                .setUiProcess(message.isUiProcess())
                .setTime(System.currentTimeMillis());
    }

    public static UpstreamResult ofTimeout(@NonNull UpstreamMessage message) {
        return new UpstreamResult(false, message.getPushType(), 1010, true)
                .setMsgId(message.getMsgId())
                .setType(message.getType())
                .setSubType(message.getSubType())
                .setUiProcess(message.isUiProcess())
                .setTime(System.currentTimeMillis());
    }

    /**
     * @param success  发送是否成功
     * @param seq      错误码
     * @param time     时间戳
     * @param pushType 推送通道
     * @param type     消息类型
     * @param subType  子类型
     * @param msgId    消息id
     * @param local    是否本地结果
     */
    public static UpstreamResult create(boolean success, int seq, long time, int pushType, int type, int subType, long msgId, boolean local) {
        // seq is stored as the error code, and uiProcess is always false for results built this
        // way.
        return new UpstreamResult(success, pushType, seq, local)
                .setMsgId(msgId)
                .setType(type)
                .setSubType(subType)
                .setUiProcess(false)
                .setTime(time);
    }

    /**
     * Setters are package-private and return this so the factories can chain them.
     */
    UpstreamResult setType(int type) {
        this.type = type;
        return this;
    }

    UpstreamResult setSubType(int subType) {
        this.subType = subType;
        return this;
    }

    UpstreamResult setMsgId(long msgId) {
        this.msgId = msgId;
        return this;
    }

    UpstreamResult setTime(long time) {
        this.time = time;
        return this;
    }

    UpstreamResult setUiProcess(boolean uiProcess) {
        this.uiProcess = uiProcess;
        return this;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getSubType() {
        return subType;
    }

    public int getPushType() {
        return pushType;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "mSuccess=" + success +
                ", mLocal=" + local +
                ", mErrorCode=" + errorCode +
                ", mPushType=" + pushType +
                ", mType=" + type +
                ", mSubType=" + subType +
                ", mMsgId=" + msgId +
                ", mTime=" + time +
                ", mUiProcess=" + uiProcess +
                ", ";
    }

    public long getMsgId() {
        return msgId;
    }

    public boolean isUiProcess() {
        return uiProcess;
    }

    public boolean isLocal() {
        return local;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
