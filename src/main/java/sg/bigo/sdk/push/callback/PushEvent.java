/*
 * Common base for delivered push messages, holding the push channel type and the business type and
 * subType that CallbackKey matching reads. dispatch routes an event to the callback method for its
 * concrete subclass.
 */
package sg.bigo.sdk.push.callback;

import androidx.annotation.NonNull;

import sg.bigo.sdk.push.PushSdk;

/**
 * Base for delivered push events. pushType, type and subType are fixed at construction.
 */
public abstract class PushEvent {
    private final int pushType;
    private final int type;
    private final int subType;

    PushEvent(int pushType, int type, int subType) {
        this.pushType = pushType;
        this.type = type;
        this.subType = subType;
    }

    /**
     * 业务类型
     * @return 业务类型
     */
    public int getType() {
        return type;
    }

    /**
     * 子业务类型 (v1 messages carry the push id here)
     * @return subType
     */
    public int getSubType() {
        return subType;
    }

    /**
     * 推送类型
     * @return pushType
     */
    public int getPushType() {
        return pushType;
    }

    /**
     * @return 获取消息时间戳
     */
    public abstract long getTimestamp();

    /**
     * The callback receives rawKey, while key appears only in the debug log. A subclass other than
     * the three checked reaches no callback method but is still logged. Any Throwable a callback
     * throws is caught and logged, so it does not reach the caller.
     */
    public static void dispatch(@NonNull MessageCallback2 callback, @NonNull CallbackKey rawKey, @NonNull CallbackKey key,
                                PushEvent msg, boolean isForeground, boolean alreadyDisplay) {
        try {
            if (msg instanceof PushMessage) {
                callback.onPush(isForeground, alreadyDisplay, rawKey, (PushMessage) msg);
            } else if (msg instanceof MessageCollection) {
                callback.onNotify(isForeground, alreadyDisplay, rawKey, (MessageCollection) msg);
            } else if (msg instanceof FinishMessage) {
                callback.onAck(isForeground, alreadyDisplay, rawKey, (FinishMessage) msg);
            }
            PushSdk.logDebug("bigo-push", "[receive] >> key=" + rawKey + ", callback key=" + key + ", msg=" + msg);
        } catch (Throwable e) {
            PushSdk.logError("bigo-push", "catch exception in callback." + e);
        }
    }
}
