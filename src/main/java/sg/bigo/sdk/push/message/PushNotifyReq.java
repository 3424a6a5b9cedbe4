/*
 * Outbound request for a batch of offline pushes: marshall writes appId, uid, seqId, count and a
 * ProtoUtils-encoded lang string, and unmarshall always throws.
 */
package sg.bigo.sdk.push.message;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class PushNotifyReq implements ProtoMessage {
    public int seqId;
    public long uid;
    public int appId;
    public int count;
    public String lang;

    @Override
    public int uri() {
        return 668;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(appId);
        out.putLong(uid);
        out.putInt(seqId);
        out.putInt(count);
        ProtoUtils.marshallString(out, lang);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer out) throws InvalidProtocolData {
        throw new UnsupportedOperationException("PCS_GetPushNotifyReq unsupport unmarshall.");
    }

    @Override
    public int size() {
        // 5 * 4 = 20 bytes covers appId 4, uid 8, seqId 4 and count 4, and the encoded length of
        // lang is added on top, so any field change in marshall must be reflected here.
        return 5 * 4 + ProtoUtils.sizeOfString(lang);
    }

    @Override
    public int getSeqId() {
        return seqId;
    }

    @Override
    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    @Override
    public String toString() {
        return "appId=" + appId +
                ", uid=" + uid +
                ", seqId=" + seqId +
                ", count=" + count +
                ", lang=" + lang;
    }
}
