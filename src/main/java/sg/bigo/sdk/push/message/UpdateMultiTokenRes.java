/*
 * Read-only response: unmarshall reads an app id, a seq, a uid, a result code and a list of
 * invalid tokens; marshall throws.
 */
package sg.bigo.sdk.push.message;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

import sg.bigo.sdk.push.token.TokenInfo;
import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class UpdateMultiTokenRes implements ProtoMessage {
    int appId;
    int seq;  // Seq
    long uid;
    int resCode;
    Collection<TokenInfo> invalidTokens;

    public UpdateMultiTokenRes() {
        // Created up front so that unmarshall has a list to fill and describe can iterate without
        // a null check.
        invalidTokens = new ArrayList<>();
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException("PCS_UpdateMultiTokenRes_64Bit not support marshall");
    }

    @Override
    public int size() {
        // 20 fixed bytes (appId, seq and resCode as ints, uid as a long) plus the encoded token
        // list.
        return 4 + 4 + 8 + 4 + ProtoUtils.sizeOf(invalidTokens);
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        // Fields are read in the order of the 20-byte fixed part, then the token list is read.
        appId = in.getInt();
        seq = in.getInt();
        uid = in.getLong();
        resCode = in.getInt();
        ProtoUtils.getCollection(in, invalidTokens, TokenInfo.class);
    }

    public int getResCode() {
        return resCode;
    }

    @Nullable
    public Collection<TokenInfo> getInvalidTokens() {
        // Returns the held list itself, not a copy, so changes the caller makes show up here too.
        return invalidTokens;
    }

    @Override
    public int uri() {
        return 4252;
    }

    public String describe() {
        final StringBuilder sb = new StringBuilder();
        sb.append("appId:");
        sb.append(appId);
        sb.append(", uid:");
        sb.append(uid);
        sb.append(", resCode:");
        sb.append(resCode);
        sb.append(", invalidTokens=[");
        // Token descriptions are appended back to back with no separator.
        for (TokenInfo token : invalidTokens) {
            sb.append(token != null ? token.describe() : "null");
        }
        sb.append("]");

        return sb.toString();
    }

    @Override
    public int getSeq() {
        return seq;
    }

    @Override
    public void setSeq(int seq) {
        this.seq = seq;
    }
}
