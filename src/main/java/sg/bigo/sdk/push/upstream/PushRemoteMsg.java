/*
 * Holds one upstream push message: its id, its type fields, the payload and extra text, an encode
 * mode, a UI-process flag and a creation time taken when the object is constructed. Instances come
 * either from create(), which stores the raw arguments as given, or from Builder. Builder copies
 * BaseBuilder's fields and then encodes the payload and extra through CryptoUtils according to the
 * encode type. Fields are assigned only inside this class and its builders, so a returned message
 * is effectively read-only.
 */
package sg.bigo.sdk.push.upstream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import sg.bigo.sdk.push.util.CryptoUtils;

public class PushRemoteMsg implements UpstreamMessage {
    private long msgId;
    @Nullable
    private String payload;
    @Nullable
    private String extra;
    private int pushType = 1;
    private int msgType = -1;
    private int subType = -1;
    // 编码类型：0 不编码，3 base64，4 AES 加密后 base64
    private int encodeType = 0;
    /**
     * Stays true for builder-made messages; only create() sets it to false.
     */
    private boolean uiProcess = true;
    // 消息创建时的客户端时间
    private final long createTime;

    @Override
    @Nullable
    public String getContent() {
        return payload;
    }

    @Override
    @Nullable
    public String getExtra() {
        return extra;
    }

    @Override
    public int getPushType() {
        return pushType;
    }

    @Override
    public String toString() {
        return "PushRemoteMsg" + ":" + "[mType=" + msgType + ", mSubType=" + subType + "" + msgId + ", " + "mUiProcess=" + uiProcess + ", " + "mPushType=" + pushType + ", " + "mEncodeType=" + encodeType + ", " + "]";
    }

    @Override
    public boolean isUiProcess() {
        return uiProcess;
    }

    /**
     * Exposes encodeType under the interface's send-mode name.
     */
    @Override
    public int getSendMode() {
        return encodeType;
    }

    /**
     * Private, so instances come only from create() or a builder, and createTime is fixed at that
     * moment.
     */
    private PushRemoteMsg(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public long getMsgId() {
        return msgId;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public int getType() {
        return msgType;
    }

    /**
     * Stores the payload and extra exactly as given, without the encoding that Builder applies,
     * and stamps createTime with the current wall-clock time.
     */
    public static PushRemoteMsg create(
            int pushType, int msgType, int subType, long msgId, String payload,
            int encodeType, String extra) {
        PushRemoteMsg msg = new PushRemoteMsg(System.currentTimeMillis());
        msg.pushType = pushType;
        msg.msgType = msgType;
        msg.subType = subType;
        msg.msgId = msgId;
        msg.payload = payload;
        msg.encodeType = encodeType;
        msg.uiProcess = false;
        msg.extra = extra;
        return msg;
    }

    @Override
    public int getSubType() {
        return subType;
    }

    /**
     * Keeps the payload and extra raw until build(), so calling setEncodeType before or after
     * these setters gives the same result.
     */
    public static class Builder extends BaseBuilder<Builder> {
        @Nullable private String rawPayload = null;
        @Nullable private String rawExtra = null;

        public Builder setExtra(@Nullable String val) {
            this.rawExtra = val;
            return this;
        }

        public Builder setPayload(@Nullable String val) {
            this.rawPayload = val;
            return this;
        }

        @Override
        @NonNull
        public PushRemoteMsg build() {
            // The base build copies the ids and types. Both strings are then encoded with the same
            // encodeType, so an unsupported type makes build() throw
            // UnsupportedOperationException.
            PushRemoteMsg msg = super.build();
            msg.payload = encodeString(rawPayload, encodeType);
            msg.extra = encodeString(rawExtra, encodeType);
            return msg;
        }

        /**
         * Null or empty input comes back unchanged for types 0, 3 and 4, because both CryptoUtils
         * helpers return such values as they are. Example: type 3 with "hi" gives "aGk=".
         */
        private static String encodeString(String src, int encodeType) {
            switch (encodeType) {
                case 3:
                    src = CryptoUtils.base64Encode(src);
                    // falls through to return the encoded value
                case 0:
                    return src;
                // AES-encrypts and then base64-encodes; the result is null if encryption fails.
                case 4:
                    return CryptoUtils.encryptToBase64(src);
                default:
                    throw new UnsupportedOperationException("not support encode type for string:" + encodeType);
            }
        }
    }

    /**
     * Self-typed builder, so setters return the concrete subclass; the unchecked (T) casts hold
     * only when T is that subclass. pushType has no setter, so built messages always keep 1.
     */
    public static abstract class BaseBuilder<T extends BaseBuilder<T>> {
        long msgId;
        int pushType = 1;
        int msgType = -1;
        int subType = -1;
        int encodeType = 0;

        public T setMsgType(int val) {
            this.msgType = val;
            return (T) this;
        }

        public T setSubType(int val) {
            this.subType = val;
            return (T) this;
        }

        public T setEncodeType(int val) {
            this.encodeType = val;
            return (T) this;
        }

        public T setMsgId(@Nullable long val) {
            this.msgId = val;
            return (T) this;
        }

        @NonNull
        PushRemoteMsg build() {
            PushRemoteMsg msg = new PushRemoteMsg(System.currentTimeMillis());
            msg.pushType = pushType;
            msg.msgType = msgType;
            msg.subType = subType;
            msg.encodeType = encodeType;
            msg.msgId = msgId;
            return msg;
        }
    }
}
