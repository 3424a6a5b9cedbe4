/*
 * Immutable V2 downstream message that keeps the content and encoded body as received, along with
 * package index, package size and encode type. PushMessage.createFromV2 and createFromV2Encoded
 * build the message that callbacks receive from it.
 */
package sg.bigo.sdk.push.callback;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PushDownstreamMsgV2 extends BasePushMessage {
    /**
     * Supplied by the caller, unlike BundlePushMessage, which stamps its own receive time.
     */
    private final long timestamp;
    private final int pkgSize;
    private final int encodeType;
    private final int pkgIndex;
    private final String content;
    private final String encodedBody;

    PushDownstreamMsgV2(long timestamp, int pushType, int type, int subType, long msgId, String content, String encodedBody, int pkgIndex, int pkgSize, int encodeType) {
        super(pushType, type, subType, msgId);
        this.timestamp = timestamp;
        this.pkgSize = pkgSize;
        this.encodeType = encodeType;
        this.content = content;
        this.encodedBody = encodedBody;
        this.pkgIndex = pkgIndex;
    }

    public int getPkgIndex() {
        return pkgIndex;
    }

    public String getEncodedBody() {
        return encodedBody;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public int getPkgSize() {
        return pkgSize;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PushDownstreamMsgV2:[");
        // Appends after the base fields, whose output already ends with a separator.
        sb.append(super.toString());
        sb.append("mPkgSize=");
        sb.append(pkgSize);
        sb.append(", ");
        sb.append("mPkgIndex=");
        sb.append(encodeType);
        sb.append(", ");
        sb.append("mEncodeType=");
        sb.append(pkgIndex);
        sb.append(", ");
        sb.append("]");
        return sb.toString();
    }

    public String getContent() {
        return content;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

}
