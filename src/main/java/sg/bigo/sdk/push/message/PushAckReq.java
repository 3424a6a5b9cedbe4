/*
 * Outbound batch acknowledgement: marshall writes appId, uid and seqId, then the msgId-keyed map
 * of SinglePushAck entries via ProtoUtils, and size mirrors that layout; unmarshall always throws.
 */
package sg.bigo.sdk.push.message;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class PushAckReq implements ProtoMessage {
    public int seqId;
    public long uid;
    public int appId;
    public Map<Long, SinglePushAck> msgIdToRecvTime;


    public PushAckReq() {
        // Created eagerly so callers can put entries right after construction and toString never
        // meets null.
        msgIdToRecvTime = new HashMap<>();
    }

    @Override
    public int uri() {
        return 1180;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(appId);
        out.putLong(uid);
        out.putInt(seqId);
        ProtoUtils.marshallMap(out, msgIdToRecvTime, SinglePushAck.class);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer out) throws InvalidProtocolData {
        throw new UnsupportedOperationException("PCS_GetPushNotifyAck unsupport unmarshall.");
    }

    @Override
    public int size() {
        // 16 covers appId (4), uid (8) and seqId (4); ProtoUtils adds the map's own encoded size
        // on top.
        return 16 + ProtoUtils.sizeOfMap(msgIdToRecvTime);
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
                ", msgid2recvTime{" + msgIdToRecvTime.toString() + "}";
    }
}
