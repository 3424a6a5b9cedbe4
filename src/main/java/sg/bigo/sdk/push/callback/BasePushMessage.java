/*
 * Shared base for pushed messages. It adds a message id to the push type, type and sub type held
 * by PushEvent and offers two factories: parseV1 turns a V1 payload string into a
 * BundlePushMessage, and createV2 builds a PushDownstreamMsgV2 from fields that are already split
 * out.
 */
package sg.bigo.sdk.push.callback;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import sg.bigo.sdk.push.PushPayload;
import sg.bigo.sdk.push.PushSdk;

/**
 * Base class for messages pushed from the server.
 */
public abstract class BasePushMessage extends PushEvent {

    private final long msgId;

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    protected BasePushMessage(int pushType, int type, int subType, long msgId) {
        super(pushType, type, subType);
        this.msgId = msgId;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static BasePushMessage parseV1(int pushType, @NonNull String strBody, @Nullable Bundle bundle) {
        PushPayload data = PushPayload.parse(strBody);
        // A null result from PushPayload.parse means the body could not be read. The error is
        // logged with the full content, and the caller gets null rather than an exception.
        if (data == null) {
            String errorText = "v1 parse error. pushType=" + pushType + ", content=" + strBody;
            PushSdk.logError("bigo-push", errorText);
            return null;
        } else {
            // V1 messages always get type 0. The payload's pushId becomes the sub type and its seq
            // id becomes the message id.
            return new BundlePushMessage(pushType, 0, data.pushId, data.getSeqId(), strBody, bundle);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mTimeStamp=");
        sb.append(getTimestamp());
        sb.append(", ");
        sb.append("mPushType=");
        sb.append(getPushType());
        sb.append(", ");
        sb.append("mType=");
        sb.append(getType());
        sb.append(", ");
        sb.append("mSubType=");
        sb.append(getSubType());
        sb.append(", ");
        sb.append("mMsgId=");
        sb.append(msgId);
        sb.append(", ");
        // The output ends with a trailing separator so that subclass toString methods can append
        // their own fields right after it.
        return sb.toString();
    }

    public long getMsgId() {
        return msgId;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static BasePushMessage createV2(long timestamp, int pushType, int type, int subType, long msgId, String rawContent, String decodedBody, int pkgIndex, int pkgSize, int encodeType) {
        // rawContent is stored as the V2 message's content and decodedBody as its encodedBody.
        return new PushDownstreamMsgV2(timestamp, pushType, type, subType, msgId, rawContent, decodedBody, pkgIndex, pkgSize, encodeType);
    }
}
