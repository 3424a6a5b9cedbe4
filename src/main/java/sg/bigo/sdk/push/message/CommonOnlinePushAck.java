/*
 * Outbound-only acknowledgement for one online push: marshall writes the six fields in a fixed
 * order, while unmarshall always throws, so this message is never decoded locally.
 */
package sg.bigo.sdk.push.message;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;

public class CommonOnlinePushAck implements ProtoMessage {
    public int appId;
    public int seqId;
    public int routeId;
    public long uid;
    public long msgId;
    public int recvTime;

    @Override
    public int uri() {
        return 412;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(appId);
        out.putInt(seqId);
        out.putInt(routeId);
        out.putLong(uid);
        out.putLong(msgId);
        out.putInt(recvTime);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer out) throws InvalidProtocolData {
        throw new UnsupportedOperationException("PCS_CommonOnlinePushNotifyAck_64bit unsupport unmarshall.");
    }

    @Override
    public int size() {
        // Fixed length matching marshall: three ints (12 bytes), two longs (16 bytes) and recvTime
        // (4 bytes) give 32, so adding or resizing a field must update this value.
        return 32;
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
        // seqId prints as unsigned 32-bit, so -1 shows as 4294967295; appId and routeId are left
        // out.
        String content = "seqId=" + (seqId & 0xffffffffL) + ", " +
                "uid=" + uid + ", " +
                "msgId=" + msgId + ", " +
                "recvTime=" + recvTime;
        return content;
    }
}
