/*
 * Event that groups several pushed payloads and their sequence ids under one push type, type and
 * sub type; PushDownstreamManager delivers it to ExtendedMessageCallback.onCollection. Both arrays
 * are stored as passed and returned as the same references, so a change made by the caller or by a
 * callback is seen by every holder.
 */
package sg.bigo.sdk.push.callback;

import android.os.Bundle;

import androidx.annotation.Nullable;

import sg.bigo.sdk.push.util.StringBuilderPool;

public class MessageCollection extends PushEvent {
    private final int authorType;
    /**
     * Read alongside payloads. getSeqIds and getSeqIdArray both return this same array.
     */
    private final long[] seqIds;
    private final String[] payloads;
    private final long timestamp;

    private MessageCollection(long timestamp, int pushType, int type, int subType, long[] seqIds, String[] payloads, int authorType) {
        super(pushType, type, subType);
        this.authorType = authorType;
        this.timestamp = timestamp;
        this.seqIds = seqIds;
        this.payloads = payloads;

    }

    public static MessageCollection create(long timestamp, int pushType, int type, int subType, long[] seqIds, String[] payloads, int authorType) {
        return new MessageCollection(timestamp, pushType, type, subType, seqIds, payloads, authorType);
    }

    public long[] getSeqIds() {
        return seqIds;
    }

    public int getAuthorType() {
        return authorType;
    }

    public String[] getPayloads() {
        return payloads;
    }

    public long[] getSeqIdArray() {
        return this.seqIds;
    }

    @Override
    public String toString() {
        StringBuilder sb = StringBuilderPool.obtain();
        sb.append("MessageCollection:[");
        sb.append("pushType=");
        sb.append(getPushType());
        sb.append(",");
        sb.append("seqIds=[");
        // For seqIds {5, 6} and three payloads this prints seqIds=[5,6,],payloads=3. A null or
        // empty seqIds array prints seqIds=[], and a null payloads array counts as 0.
        if (seqIds != null && seqIds.length > 0) {
            for (long seqId : seqIds) {
                sb.append(seqId).append(",");
            }
        }
        sb.append("]").append(",")
                .append("payloads=")
                .append(payloads == null ? 0 : payloads.length).append(",")
                .append("]");
        return sb.toString();
    }

    @Nullable
    public Bundle getExtras() {
        // Always null; a collection carries no Bundle.
        return null;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

}
