/*
 * Message that callbacks receive. Its fields are either stored as given or, through the V2
 * factories, decoded from an encoded body and extra according to an encode type. On the V2 path, a
 * PushDownstreamMsgV2 goes through createFromV2 or createFromV2Encoded into the decoding
 * constructor, whose decode call fills body, encodedContent and encodedExtra. createFromV1 copies
 * a BundlePushMessage without decoding, keeping its receive time and Bundle.
 */
package sg.bigo.sdk.push.callback;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sg.bigo.sdk.push.util.CryptoUtils;

public class PushMessage extends BasePushMessage {
    private final long timestamp;
    private final String content;
    @Nullable
    private final Bundle bundle;
    /**
     * Not final because decode assigns body, encodedContent and encodedExtra after the
     * constructor's base call; no other code here reassigns them.
     */
    private byte[] body;
    private String encodedContent;

    private String encodedExtra;

    private PushMessage(long timestamp, int pushType, int type, int subType, long msgId, String content,
                        @Nullable Bundle bundle, byte[] body, String encodedContent, String encodedExtra) {
        super(pushType, type, subType, msgId);
        this.timestamp = timestamp;
        this.content = content;
        this.bundle = bundle;
        this.body = body;
        this.encodedContent = encodedContent;
        this.encodedExtra = encodedExtra;
    }

    public static PushMessage create(long timestamp, int pushType, int type, int subType, long msgId,
                                     String content, @Nullable Bundle bundle, byte[] body, String encodedContent, String encodedExtra) {

        return new PushMessage(timestamp, pushType, type, subType, msgId, content,
                bundle, body, encodedContent, encodedExtra);
    }

    /**
     * Builds exactly as create does. Nothing here decodes, so the arguments must already be in
     * their final form.
     */
    public static PushMessage createDecoded(long timestamp, int pushType, int type, int subType, long msgId, String content,
                                            Bundle bundle, byte[] body, String encodedContent, String encodedExtra) {
        return new PushMessage(timestamp, pushType, type, subType, msgId, content,
                bundle, body, encodedContent, encodedExtra);
    }

    @Nullable
    public String getEncodedContent() {
        return encodedContent;
    }

    @Nullable
    public String getEncodedExtra() {
        return encodedExtra;
    }

    @Nullable
    public Bundle getBundle() {
        return bundle;
    }

    @Nullable
    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Message:[");
        sb.append(super.toString());
        sb.append("]");
        return sb.toString();
    }

    @Nullable
    public byte[] getBody() {
        return body;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public static PushMessage createFromV2Encoded(@NonNull PushDownstreamMsgV2 message, String encodedContent, String encodedExtra) {
        // Content and Bundle are left null. The caller's encodedContent and encodedExtra are
        // decoded by the constructor below.
        return new PushMessage(message.getTimestamp(), message.getPushType(), message.getType(),
                message.getSubType(), message.getMsgId(),
                null,
                null, encodedContent, encodedExtra, message.getPkgIndex());
    }

    public static PushMessage createFromV2(@NonNull PushDownstreamMsgV2 message) {
        return new PushMessage(message.getTimestamp(), message.getPushType(), message.getType(),
                message.getSubType(), message.getMsgId(),
                null,
                null, message.getContent(), message.getEncodedBody(), message.getPkgIndex());
    }

    /**
     * This overload is selected by the trailing int and leaves body, encodedContent and
     * encodedExtra for decode to fill.
     */
    private PushMessage(long timestamp, int pushType, int type, int subType, long msgId, String content,
                        @Nullable Bundle bundle, String encodedContent, String encodedExtra, final int encodeType) {
        super(pushType, type, subType, msgId);
        this.timestamp = timestamp;
        this.content = content;
        this.bundle = bundle;
        decode(encodedContent, encodedExtra, encodeType);
    }

    public static PushMessage createFromV1(@NonNull BundlePushMessage message) {
        // The timestamp comes from BundlePushMessage.getTimestamp, which is the local receive
        // time. Body and both encoded fields stay null.
        return new PushMessage(message.getTimestamp(), message.getPushType(), message.getType(),
                message.getSubType(), message.getMsgId(),
                message.getContent(),
                message.getBundle(), null, null, null);
    }

    // encode types 1 and 2 decode the body into bytes, 3 and 4 into strings
    private void decode(String encodedBody, String encodedExtra, final int encodeType) {
        // Each case sets all three fields, so none keeps an earlier value. Example: encodeType 1
        // fills body with the base64-decoded bytes and clears encodedContent, while encodeType 3
        // leaves body null and puts the decrypted text in encodedContent.
        switch (encodeType) {
            case 0:
                this.body = null;
                this.encodedContent = encodedBody;
                this.encodedExtra = encodedExtra;
                break;
            case 1:
                this.body = CryptoUtils.base64Decode(encodedBody);
                this.encodedContent = null;
                this.encodedExtra = CryptoUtils.decryptFromBase64(encodedExtra);
                break;
            case 2:
                this.body = CryptoUtils.decryptToBytes(encodedBody);
                this.encodedContent = null;
                this.encodedExtra = CryptoUtils.decryptString(encodedExtra);
                break;
            case 3:
                this.body = null;
                this.encodedContent = CryptoUtils.decryptFromBase64(encodedBody);
                this.encodedExtra = CryptoUtils.decryptFromBase64(encodedExtra);
                break;
            case 4:
                this.body = null;
                this.encodedContent = CryptoUtils.decryptString(encodedBody);
                this.encodedExtra = CryptoUtils.decryptString(encodedExtra);
                break;
            default:
                // An unknown type throws from the constructor, so the V2 factory call fails rather
                // than returning a message with empty fields.
                throw new UnsupportedOperationException("not support decode type :" + encodeType);
        }
    }

}
